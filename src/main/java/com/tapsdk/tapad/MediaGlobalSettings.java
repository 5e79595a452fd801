/*
 * Keeps the media's settings in insertion order behind the instance lock and rewrites a config's
 * JSON data so that each setting appears once with its current value. put records changes,
 * snapshot hands out a copy, and merge applies the settings to the data.
 */
package com.tapsdk.tapad;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The media's global settings (key/value), merged into the config's data, a JSON array of
 * {"name", "value"} entries.
 */
public final class MediaGlobalSettings {
    private final LinkedHashMap<String, String> settings = new LinkedHashMap<>();

    /** False for an empty key or a value that is already set. */
    public synchronized boolean put(String key, String value) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        // A key that already holds an equal value reports no change, and two nulls count as equal;
        // a new key is stored even when its value is null.
        if (settings.containsKey(key) && TextUtils.equals(settings.get(key), value)) {
            return false;
        }
        settings.put(key, value);
        return true;
    }

    public synchronized Map<String, String> snapshot() {
        // Returns a copy, so callers can iterate it while other threads call put.
        return new LinkedHashMap<>(settings);
    }

    /**
     * data with an entry per setting: an entry of the same name is replaced, others are kept;
     * data that is not a JSON array stays as it is.
     */
    public synchronized String merge(String data) {
        JSONArray merged = new JSONArray();
        try {
            // Null or empty data starts from an empty array, so the result lists only the
            // settings.
            JSONArray current = TextUtils.isEmpty(data) ? new JSONArray() : new JSONArray(data);
            // Existing entries come first, in their original order, except those a setting
            // replaces and any element that is not a JSON object.
            for (int i = 0; i < current.length(); i++) {
                JSONObject item = current.optJSONObject(i);
                if (item != null && !settings.containsKey(item.optString("name"))) {
                    merged.put(item);
                }
            }
            // Settings follow in the order they were first put; example: data
            // [{"name":"a","value":"1"},{"name":"b","value":"2"}] with setting b=3 gives
            // [{"name":"a","value":"1"},{"name":"b","value":"3"}].
            for (Map.Entry<String, String> e : settings.entrySet()) {
                merged.put(new JSONObject().put("name", e.getKey()).put("value", e.getValue()));
            }
        } catch (Exception e) {
            return data;
        }
        return merged.toString();
    }
}
