/*
 * Stores a telemetry server URL, a list of event names and a queue size in private shared
 * preferences, and rebuilds a config object from them. saveConfig normalizes input, filling in the
 * default server and queue size, and joins the events with commas. loadConfig splits that string
 * again, trimming it to a character cap. Both directions cap the event text at 128 KiB worth of
 * characters.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Observability 遥测配置仓库。
 */
public final class TelemetryConfigStore {
    private static final String PREFS_NAME = "tapad_observability";
    private static final String KEY_SERVER = "telemetry_server";
    private static final String KEY_EVENTS = "telemetry_events";
    private static final String KEY_QUEUE_SIZE = "telemetry_queue_size";
    /**
     * Cap in characters, not bytes, on the comma-joined event text: 131072.
     */
    private static final int MAX_EVENTS_LENGTH = 128 * 1024;

    public static final class TelemetryConfig {
        public final String server;
        public final List<String> events;
        public final int queueSize;

        public TelemetryConfig(int queueSize, String server, List<String> events) {
            this.server = server;
            // A null event list becomes an empty list, so callers can iterate without a null
            // check.
            this.events = events == null ? Collections.<String>emptyList() : events;
            this.queueSize = queueSize;
        }
    }

    public final SharedPreferences prefs;
    public final String defaultServerUrl;
    public final int defaultQueueSize;

    public TelemetryConfigStore(Context context, String defaultServerUrl) {
        // Holds the application context rather than the given one; construction fails if it is
        // null.
        Context ctx = context.getApplicationContext();
        if (ctx == null) {
            throw new IllegalStateException("applicationContext is null");
        }
        // The default URL is trimmed and must be non-blank, and the default queue size is fixed at
        // 1.
        String server = defaultServerUrl == null ? "" : defaultServerUrl.trim();
        if (server.isEmpty()) {
            throw new IllegalArgumentException("defaultServerUrl is required");
        }
        this.prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.defaultServerUrl = server;
        this.defaultQueueSize = 1;
    }

    /**
     * Returns null when no server was ever saved or the saved one is blank, so callers must handle
     * a missing config.
     */
    public final TelemetryConfig loadConfig() {
        String server = prefs.getString(KEY_SERVER, null);
        if (isBlank(server)) {
            return null;
        }

        String rawEvents = prefs.getString(KEY_EVENTS, null);
        List<String> events = Collections.emptyList();
        if (rawEvents != null && !rawEvents.isEmpty()) {
            boolean parse = true;
            if (rawEvents.length() > MAX_EVENTS_LENGTH) {
                // Searches backwards from index 131072 for the last comma; with 200000 chars and a
                // comma at 131000, only the first 131000 chars are kept.
                int cutAt = rawEvents.lastIndexOf(',', MAX_EVENTS_LENGTH);
                if (cutAt <= 0) {
                    // no separator to cut at: drop the oversized payload
                    parse = false;
                } else {
                    rawEvents = rawEvents.substring(0, cutAt);
                }
            }
            if (parse) {
                // Blank pieces from empty or doubled commas are dropped, so "a,,b" yields [a, b].
                String[] parts = rawEvents.split(",");
                ArrayList<String> result = new ArrayList<>(parts.length);
                for (String part : parts) {
                    if (!isBlank(part)) {
                        result.add(part.trim());
                    }
                }
                events = result.isEmpty() ? Collections.<String>emptyList() : Collections.unmodifiableList(result);
            }
        }

        int queueSize = prefs.getInt(KEY_QUEUE_SIZE, defaultQueueSize);
        // A stored zero or negative size falls back to the default of 1.
        if (queueSize <= 0) {
            queueSize = defaultQueueSize;
        }
        return new TelemetryConfig(queueSize, isBlank(server) ? defaultServerUrl : server.trim(), events);
    }

    /**
     * Events are written as a comma-joined string; a name that contains a comma would be split
     * into two on load.
     */
    public final void saveConfig(int queueSize, String server, List<String> events) {
        String normalizedServer = isBlank(server) ? defaultServerUrl : server.trim();
        List<String> normalizedEvents = sanitizeEvents(events);
        int normalizedQueueSize = queueSize <= 0 ? defaultQueueSize : queueSize;

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_SERVER, normalizedServer);
        String serializedEvents = "";
        if (normalizedEvents != null && !normalizedEvents.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String event : normalizedEvents) {
                if (isBlank(event)) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(event);
            }
            serializedEvents = sb.toString();
        }
        editor.putString(KEY_EVENTS, serializedEvents);
        editor.putInt(KEY_QUEUE_SIZE, normalizedQueueSize);
        // apply() writes asynchronously, though the in-memory preferences already reflect the new
        // values for a loadConfig that follows.
        editor.apply();
    }

    /**
     * Keeps trimmed, non-blank names in order and stops at the first name that would push the
     * joined length over the cap.
     */
    public static List<String> sanitizeEvents(List<String> rawEvents) {
        if (rawEvents == null || rawEvents.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList<String> result = new ArrayList<>(rawEvents.size());
        int totalChars = 0;
        for (String item : rawEvents) {
            if (isBlank(item)) {
                continue;
            }
            String trimmed = item.trim();
            // Counts one separator before every name except the first; for ["a", "bb"] the total
            // is 1 + (1 + 2) = 4.
            totalChars += (!result.isEmpty() ? 1 : 0) + trimmed.length();
            if (totalChars > MAX_EVENTS_LENGTH) {
                break;
            }
            result.add(trimmed);
        }
        return result.isEmpty() ? Collections.<String>emptyList() : Collections.unmodifiableList(result);
    }

    public static boolean isBlank(String value) {
        // Treats null, empty and whitespace-only strings alike.
        return value == null || value.trim().isEmpty();
    }
}
