/*
 * Passes telemetry events to RustTelemetryBridge, saves the bridge's state string in
 * SharedPreferences, and POSTs the request strings the bridge hands back on a single-thread
 * scheduler. The constructor sends the bridge a JSON config and starts a forced flush if saved
 * state is restored. enqueueEvent hands each event to the bridge, saves state, asks for a flush
 * and arms a 30-second fallback flush. scheduleFlush uses isFlushing, flushPending and
 * forcePending under the object lock so that only one drain runs at a time. drainQueue sends
 * requests until the bridge has none left or a send fails, and on failure RetryScheduler is asked
 * for a later forced flush.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapsdk.tapad.internal.telemetry.RustTelemetryBridge;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TelemetryQueue {
    public final Context context;
    public final String queueId;
    public final String serverUrl;
    public final String appKey;
    public final String deviceId;
    public final boolean persistEnabled;
    /**
     * Every drain runs on this one thread.
     */
    public final ScheduledExecutorService scheduler;
    /**
     * Holds the pending 30-second flush armed by scheduleRetry; forced flushes and backoff cancel
     * it.
     */
    public final ScheduledTaskHolder flushScheduler;
    public final RetryScheduler retryScheduler;
    public final Map<String, Object> extraFields;
    /**
     * Becomes false when enqueueEvent throws, and stays false until reconfigure gets a config
     * accepted.
     */
    public volatile boolean enabled;
    /**
     * True after a drain returned 2; while set, only flushes called with self=true get through.
     */
    public volatile boolean inBackoff;
    /**
     * flushPending and forcePending record requests that arrive during a drain and are merged, so
     * one follow-up drain runs, forced if any of the requests was forced.
     */
    public volatile boolean flushPending;
    public volatile boolean forcePending;
    public volatile boolean isFlushing;
    /**
     * Runs after each request that was sent or dropped; anything it throws is swallowed.
     */
    public volatile Runnable drainCallback;

    public TelemetryQueue(Context ctx, String queueId, String reportUrl, String serverUrl, String appKey, String deviceId,
                   int batchSize, List allowedEvents, boolean persistEnabled) {
        this.queueId = queueId;
        // With a null ctx, persistQueue and restoreQueue return at once, so nothing is saved or
        // restored.
        this.context = ctx != null ? ctx.getApplicationContext() : null;
        this.serverUrl = serverUrl != null ? serverUrl : "";
        this.appKey = appKey != null ? appKey : "";
        this.deviceId = deviceId;
        this.extraFields = Collections.emptyMap();
        this.persistEnabled = true;
        this.scheduler = Executors.newSingleThreadScheduledExecutor();
        this.flushScheduler = this.scheduler == null ? null : new ScheduledTaskHolder(this.scheduler);
        this.retryScheduler = this.scheduler != null ? new RetryScheduler(this.scheduler) : null;
        this.enabled = this.createQueue(reportUrl, this.serverUrl, this.appKey, deviceId, batchSize, allowedEvents, this.extraFields);
        // A forced flush starts only if the bridge accepted the config and saved state was
        // restored; otherwise uploading waits for the next event.
        if (this.enabled && this.restoreQueue()) {
            this.scheduleFlush(true, false);
        }
    }

    /**
     * After a successful config this re-enables the queue, saves state, clears backoff and the
     * retry delay, then forces a flush; a failed config leaves enabled as it was.
     */
    public final synchronized void reconfigure(int batchSize, String reportUrl, List allowedEvents) {
        if (this.createQueue(reportUrl, this.serverUrl, this.appKey, this.deviceId, batchSize, allowedEvents, this.extraFields)) {
            this.enabled = true;
            if (this.persistEnabled) {
                this.persistQueue();
                this.inBackoff = false;
                this.retryScheduler.reset();
                this.scheduleFlush(true, false);
            }
        }
    }

    public final boolean enqueueEvent(String eventType, Map params, boolean isSupplement) {
        // A disabled queue and a null or empty event type are rejected before the bridge is
        // called.
        if (!this.enabled || eventType == null || eventType.length() == 0) {
            return false;
        }
        try {
            JSONObject payload = toJsonObject(params);
            boolean enqueued;
            // isSupplement chooses between two bridge calls; both receive the same JSON string of
            // the sanitized params.
            if (isSupplement) {
                enqueued = RustTelemetryBridge.b(Math.max(1, 1), this.queueId, eventType, payload.toString());
            } else {
                enqueued = RustTelemetryBridge.a(Math.max(1, 1), this.queueId, eventType, payload.toString());
            }
            // After the bridge accepts the event, state is saved, a non-forced flush is requested,
            // and unless in backoff a 30-second fallback flush is armed.
            if (enqueued && this.persistEnabled) {
                this.persistQueue();
                this.scheduleFlush(false, false);
                if (!this.inBackoff) {
                    this.scheduleRetry();
                }
            }
            return enqueued;
        } catch (Throwable t) {
            this.enabled = false;
            return false;
        }
    }

    public final boolean createQueue(String configServerUrl, String configAppKey, String configDeviceId, String instanceId,
                                int batchSize, List<String> allowedEvents, Map<String, Object> extraFields) {
        try {
            // JSON errors and bridge exceptions both come back as false rather than being thrown.
            JSONObject config = buildConfig(this.queueId, configServerUrl, configAppKey, configDeviceId, instanceId, batchSize, allowedEvents, extraFields);
            return RustTelemetryBridge.c(config.toString());
        } catch (Throwable t) {
            return false;
        }
    }

    public static JSONObject buildConfig(String queueId, String configServerUrl, String configAppKey,
                                          String configDeviceId, String instanceId, int batchSize,
                                          List<String> allowedEvents, Map<String, Object> extraFields) throws JSONException {
        JSONObject config = new JSONObject();
        config.put("client_id", queueId);
        config.put("server_url", configServerUrl == null ? "" : configServerUrl);
        config.put("app_key", configAppKey == null ? "" : configAppKey);
        config.put("device_id", configDeviceId == null ? "" : configDeviceId);
        config.put("device_id_query_key", "t_id");
        config.put("device_id_query_position", "after_events");
        config.put("instance_id", instanceId != null ? instanceId : queueId);
        // Clamps the batch size to at least 1, so 0 or a negative value becomes 1.
        config.put("batch_size", Math.max(batchSize, 1));
        config.put("max_queue_events", 512);
        // Current offset in whole minutes, daylight saving included: UTC+8 gives 28,800,000 /
        // 60,000 = 480.
        config.put("timezone_offset_minutes", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000);
        config.put("hash_raw_event_names", true);
        config.put("checksum_algorithm", "sha1");
        config.put("checksum_key", "checksum");
        config.put("checksum_salt", "null");
        config.put("post_body_encoding", "custom_base64");

        JSONArray allowed = new JSONArray();
        if (allowedEvents != null) {
            for (String event : allowedEvents) {
                // Null and blank names are dropped and the rest are trimmed, so " click " becomes
                // "click".
                if (event != null && event.trim().length() > 0) {
                    allowed.put(event.trim());
                }
            }
        }
        config.put("allowed_events", allowed);
        config.put("blocked_events", new JSONArray());

        JSONArray debug = new JSONArray();
        debug.put("306d9f00");
        debug.put("fff00690");
        debug.put("bb84eac2");
        config.put("priority_events", debug);
        config.put("common_fields", toJsonObject(extraFields));
        return config;
    }

    /**
     * Keeps only non-blank keys whose values are String, Boolean, Integer, Long or Double; null,
     * JSONObject.NULL and all other types are skipped, and a null or empty map gives an empty
     * object.
     */
    public static JSONObject toJsonObject(Map<String, Object> src) {
        JSONObject result = new JSONObject();
        if (src == null || src.isEmpty()) {
            return result;
        }

        for (Map.Entry<String, Object> entry : src.entrySet()) {
            String key = entry.getKey();
            if (key == null || key.trim().length() == 0) {
                continue;
            }

            Object val = entry.getValue();
            if (val == null || val == JSONObject.NULL) {
                continue;
            }

            if (val instanceof String) {
                String safe = (String) val;
                if (safe.length() > 4096) {
                    // Strings over 4096 chars are cut to 4096, or to 4095 when char 4095 is a high
                    // surrogate, so a surrogate pair is never split.
                    int limit = Character.isHighSurrogate(safe.charAt(4095)) ? 4095 : 4096;
                    char[] buf = new char[limit];
                    safe.getChars(0, limit, buf, 0);
                    val = new String(buf);
                }
            } else if (!(val instanceof Boolean) && !(val instanceof Integer) && !(val instanceof Long) && !(val instanceof Double)) {
                val = null;
            }

            if (val == null) continue;

            // put throws for NaN or infinite doubles; such entries are left out.
            try {
                result.put(key, val);
            } catch (Throwable ignored) {
            }
        }
        return result;
    }

    /**
     * forceFlush cancels any armed fallback flush and tells drainQueue which bridge call to read
     * from; self marks a call from the retry callback, the only kind allowed through during
     * backoff.
     */
    public final void scheduleFlush(final boolean forceFlush, boolean self) {
        if (!this.enabled || this.scheduler == null) {
            return;
        }
        if (forceFlush) {
            this.flushScheduler.cancelPending();
        }

        synchronized (this) {
            boolean hasPending = this.inBackoff;
            if (!self && hasPending) {
                return;
            }
            // While a drain is running, this request is stored in the pending flags, and that
            // drain starts it again when it ends.
            if (this.isFlushing) {
                this.flushPending = true;
                this.forcePending = this.forcePending || forceFlush;
                return;
            }
            this.isFlushing = true;
            this.flushPending = false;
            this.forcePending = false;
        }

        // isFlushing is set under the lock before the task is submitted, so a second caller cannot
        // start a parallel drain.
        this.scheduler.execute(new Runnable() {
            @Override
            public void run() {
                int rc;
                try {
                    rc = TelemetryQueue.drainQueue(TelemetryQueue.this, forceFlush);
                } catch (Throwable t) {
                    // On an exception every flag is cleared, the pending request included, and the
                    // throwable is rethrown to the executor.
                    synchronized (TelemetryQueue.this) {
                        TelemetryQueue.this.isFlushing = false;
                        TelemetryQueue.this.inBackoff = false;
                        boolean wasPending = TelemetryQueue.this.flushPending;
                        boolean wasForced = TelemetryQueue.this.forcePending;
                        TelemetryQueue.this.flushPending = false;
                        TelemetryQueue.this.forcePending = false;
                    }
                    throw t;
                }

                boolean queuePending;
                boolean nextForce;
                synchronized (TelemetryQueue.this) {
                    TelemetryQueue.this.isFlushing = false;
                    // A return of 2 from drainQueue means a send failed, and the queue enters
                    // backoff.
                    TelemetryQueue.this.inBackoff = rc == 2;
                    queuePending = TelemetryQueue.this.flushPending;
                    nextForce = TelemetryQueue.this.forcePending;
                    TelemetryQueue.this.flushPending = false;
                    TelemetryQueue.this.forcePending = false;
                }

                // In backoff the fallback timer is cancelled and RetryScheduler is handed a forced
                // self flush; otherwise the retry delay is reset and a request that came in during
                // the drain runs now.
                if (rc == 2) {
                    TelemetryQueue.this.flushScheduler.cancelPending();
                    TelemetryQueue.this.retryScheduler.scheduleRetry(new Runnable() {
                        @Override
                        public void run() {
                            TelemetryQueue.this.scheduleFlush(true, true);
                        }
                    });
                } else {
                    TelemetryQueue.this.retryScheduler.reset();
                    if (queuePending) {
                        TelemetryQueue.this.scheduleFlush(nextForce, false);
                    }
                }
            }
        });
    }

    // Returns 1 when the queue is drained or disabled, 2 when a send failed.
    public static int drainQueue(TelemetryQueue queue, boolean priority) {
        // Loops while the queue stays enabled; priority chooses which of two bridge calls supplies
        // the next request string, and an empty string ends the loop.
        while (queue.enabled) {
            String raw;
            if (priority) {
                raw = RustTelemetryBridge.a(queue.queueId);
            } else {
                raw = RustTelemetryBridge.b(queue.queueId);
            }
            if (raw.length() == 0) {
                return 1;
            }

            boolean success = false;
            boolean dropped = false;
            HttpURLConnection conn = null;

            try {
                JSONObject request = new JSONObject(raw);
                String url = request.optString("server_url", "");
                String body = request.optString("post_body", "");
                // A request with no URL or no body is marked dropped rather than failed.
                if (url.length() == 0 || body.length() == 0) {
                    dropped = true;
                } else {
                    conn = HttpConnections.open(new URL(url));
                    conn.setConnectTimeout(30000);
                    conn.setReadTimeout(30000);
                    conn.setUseCaches(false);
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "text/plain");
                    conn.addRequestProperty("X-Code", String.valueOf(50102004));

                    OutputStream stream = conn.getOutputStream();
                    BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream, StandardCharsets.UTF_8));
                    writer.write(body);
                    writer.flush();
                    writer.close();
                    stream.close();

                    int status = conn.getResponseCode();
                    String resp = readResponseBody(conn);
                    // A 2xx counts as sent only with an empty body or one containing "Success";
                    // 400 and 404 are dropped; any other status, a 2xx with another body, or an
                    // exception counts as failed.
                    if (status >= 200 && status < 300) {
                        if (resp.length() == 0 || resp.contains("Success")) {
                            success = true;
                        }
                    } else if (status == 400 || status == 404) {
                        dropped = true;
                    }
                }
            } catch (Throwable t) {
                success = false;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // Code reported to the bridge: 1 sent, 2 dropped, 0 failed, and state is saved after
            // every report.
            int rc = success ? 1 : (dropped ? 2 : 0);
            RustTelemetryBridge.a(rc, queue.queueId);
            queue.persistQueue();
            // Only a failed send stops the loop; the 2 returned here means failure, while the 2
            // reported to the bridge above means dropped.
            if (rc == 0) {
                return 2;
            }
            Runnable cb = queue.drainCallback;
            if (cb != null) {
                try {
                    cb.run();
                } catch (Throwable ignored) {
                }
            }
        }
        return 1;
    }

    /**
     * Builds the preferences key by replacing each char outside A-Z, a-z, 0-9, '_' and '-' with
     * '_', so "ads.v2" becomes "queue_ads_v2"; a null or empty id gives "queue_default".
     */
    public final String queueKey() {
        StringBuilder sb = new StringBuilder();
        sb.append("queue_");
        String id = this.queueId;
        if (id == null || id.length() == 0) {
            sb.append("default");
        } else {
            StringBuilder clean = new StringBuilder(id.length());
            for (int i = 0; i < id.length(); i++) {
                char c = id.charAt(i);
                if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '_' || c == '-') {
                    clean.append(c);
                } else {
                    clean.append('_');
                }
            }
            sb.append(clean.toString());
        }
        return sb.toString();
    }

    /**
     * Arms a single 30-second forced flush; while one is pending and not done, further calls add
     * nothing, and if scheduling throws, no timer is left.
     */
    public final void scheduleRetry() {
        ScheduledTaskHolder holder = this.flushScheduler;
        Runnable flush = new Runnable() {
            @Override
            public void run() {
                TelemetryQueue.this.scheduleFlush(true, false);
            }
        };
        synchronized (holder) {
            Future pending = holder.pendingTask;
            if (pending == null || pending.isDone()) {
                try {
                    holder.pendingTask = holder.executor.schedule(new ClearingRunnable(holder, flush), 30000L, TimeUnit.MILLISECONDS);
                } catch (Throwable t) {
                    holder.pendingTask = null;
                }
            }
        }
    }

    /**
     * Stores the bridge's state string under queueKey, or removes the key when the string is empty
     * or "[]"; apply writes to disk asynchronously.
     */
    public final synchronized void persistQueue() {
        if (!this.persistEnabled || this.context == null || !this.enabled) {
            return;
        }
        String state = RustTelemetryBridge.d(this.queueId);
        SharedPreferences prefs = this.context.getSharedPreferences("tapad_rust_telemetry_queue", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        if (state.length() == 0 || "[]".equals(state)) {
            editor.remove(this.queueKey());
        } else {
            editor.putString(this.queueKey(), state);
        }
        editor.apply();
    }

    public final synchronized boolean restoreQueue() {
        if (!this.persistEnabled || this.context == null) {
            return false;
        }
        SharedPreferences prefs = this.context.getSharedPreferences("tapad_rust_telemetry_queue", Context.MODE_PRIVATE);
        String state = prefs.getString(this.queueKey(), "");
        // Nothing is restored from a missing, empty or "[]" entry.
        if (state == null || state.length() == 0 || "[]".equals(state)) {
            return false;
        }
        // If the bridge rejects the saved state, the key is removed so it is not offered again at
        // the next start.
        if (RustTelemetryBridge.a(this.queueId, state)) {
            return true;
        }
        this.context.getSharedPreferences("tapad_rust_telemetry_queue", Context.MODE_PRIVATE)
                .edit()
                .remove(this.queueKey())
                .apply();
        return false;
    }

    /**
     * Falls back to the error stream when getInputStream throws, as it does for 4xx and 5xx
     * statuses; a missing stream or a read error gives an empty string.
     */
    public static String readResponseBody(HttpURLConnection conn) {
        InputStream stream;
        try {
            stream = conn.getInputStream();
        } catch (Throwable t) {
            stream = conn.getErrorStream();
        }
        if (stream == null) {
            return "";
        }

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            while (true) {
                int n = stream.read(buf);
                if (n == -1) {
                    break;
                }
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Throwable t) {
            return "";
        } finally {
            try {
                stream.close();
            } catch (Throwable ignored) {
            }
        }
    }
}
