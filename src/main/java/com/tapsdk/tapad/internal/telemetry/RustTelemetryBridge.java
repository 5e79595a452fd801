/*
 * All queues live in one static map guarded by the class lock; every entry point is synchronized,
 * directly or through enqueue and take. c must succeed for a client id first, since every other
 * method answers false or "" for an unknown id. A taken batch moves from events into inFlight, and
 * no further batch is handed out until a(rc, id) settles it. d and a(id, state) let a caller save
 * a queue and load it back into a freshly configured one.
 */
package com.tapsdk.tapad.internal.telemetry;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The telemetry event queues, one per client id, that TelemetryQueue drives. c configures a
 * queue; a/b with an event enqueue it (b, a supplement, passes the allowed-events filter); a/b
 * with an id take the next batch as {server_url, post_body} ("" when nothing is due: b only hands
 * out a full batch or one holding a priority event); a(rc, id) settles the batch taken (1 sent,
 * 2 dropped, 0 failed and kept); d saves a queue's events as JSON and a(id, state) restores them.
 * The post body is the batch JSON {client_id, app_key, instance_id, timezone_offset_minutes,
 * common_fields, events, checksum: sha1(events + salt)} in URL-safe Base64; the device id goes in
 * the t_id query parameter.
 */
public final class RustTelemetryBridge {

    /**
     * Per-client state: events holds pending events oldest first, and inFlight holds the taken
     * batch or is null.
     */
    private static final class Queue {
        JSONObject config;
        final Deque<JSONObject> events = new ArrayDeque<>();
        List<JSONObject> inFlight;
        /**
         * An empty allowed set means every event that is not blocked is accepted.
         */
        final Set<String> allowed = new HashSet<>();
        final Set<String> blocked = new HashSet<>();
        final Set<String> priority = new HashSet<>();
    }

    /**
     * A plain HashMap, touched only inside synchronized static methods.
     */
    private static final Map<String, Queue> QUEUES = new HashMap<>();

    private RustTelemetryBridge() {
    }

    /**
     * A missing array yields an empty set.
     */
    private static Set<String> names(JSONArray array) {
        Set<String> names = new HashSet<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            names.add(array.optString(i));
        }
        return names;
    }

    /** Creates or reconfigures the queue named by the config's client_id. */
    public static synchronized boolean c(String configJson) {
        // A parse failure or a missing client_id returns false and leaves existing queues as they
        // were; a config without server_url is refused before any queue is created.
        try {
            JSONObject config = new JSONObject(configJson);
            String id = config.getString("client_id");
            if (config.optString("server_url").isEmpty()) {
                return false;
            }
            // Reconfiguring keeps the queued events and any batch in flight; only the config and
            // the three name sets are replaced.
            Queue queue = QUEUES.get(id);
            if (queue == null) {
                queue = new Queue();
                QUEUES.put(id, queue);
            }
            queue.config = config;
            queue.allowed.clear();
            queue.allowed.addAll(names(config.optJSONArray("allowed_events")));
            queue.blocked.clear();
            queue.blocked.addAll(names(config.optJSONArray("blocked_events")));
            queue.priority.clear();
            queue.priority.addAll(names(config.optJSONArray("priority_events")));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Enqueues an event when the allowed list (if any) names it. */
    public static boolean a(int count, String id, String eventType, String payloadJson) {
        return enqueue(id, eventType, payloadJson, false);
    }

    /** Enqueues a supplement event, which the allowed list does not filter. */
    public static boolean b(int count, String id, String eventType, String payloadJson) {
        return enqueue(id, eventType, payloadJson, true);
    }

    private static synchronized boolean enqueue(String id, String eventType, String payloadJson, boolean supplement) {
        Queue queue = QUEUES.get(id);
        // Blocked always wins, and a priority event passes even when an allowed list leaves it
        // out. E.g. with allowed {open} and priority {crash}, open and crash are accepted through
        // a, while click is refused unless it comes through b.
        if (queue == null || queue.blocked.contains(eventType)
                || (!supplement && !queue.allowed.isEmpty() && !queue.allowed.contains(eventType)
                && !queue.priority.contains(eventType))) {
            return false;
        }
        try {
            JSONObject event = new JSONObject();
            event.put("event", eventType);
            // A payload that is not a JSON object throws, and the event is refused.
            event.put("properties", new JSONObject(payloadJson));
            queue.events.addLast(event);
            // Overflow drops from the front, so the oldest go first: with max 512 and 512 queued,
            // one more removes the oldest. Events in flight do not count toward the limit.
            int max = queue.config.optInt("max_queue_events", 512);
            while (queue.events.size() > max) {
                queue.events.removeFirst();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The next batch, whatever its size. */
    public static String a(String id) {
        return take(id, true);
    }

    /** The next batch once it is full or holds a priority event. */
    public static String b(String id) {
        return take(id, false);
    }

    private static synchronized String take(String id, boolean force) {
        Queue queue = QUEUES.get(id);
        // Only one batch can be out at a time.
        if (queue == null || queue.inFlight != null || queue.events.isEmpty()) {
            return "";
        }
        // A missing or non-positive batch_size counts as 1.
        int batchSize = Math.max(1, queue.config.optInt("batch_size", 1));
        boolean due = force || queue.events.size() >= batchSize;
        // A priority event anywhere in the queue makes a batch due, although the batch still comes
        // from the front. E.g. with batch_size 3 and two ordinary events queued, b returns ""
        // while a returns a batch of 2.
        for (JSONObject event : queue.events) {
            due = due || queue.priority.contains(event.optString("event"));
        }
        if (!due) {
            return "";
        }
        List<JSONObject> batch = new ArrayList<>();
        while (batch.size() < batchSize && !queue.events.isEmpty()) {
            batch.add(queue.events.removeFirst());
        }
        // Set before the body is built, so the failure path can put the batch back through a(0,
        // id).
        queue.inFlight = batch;
        try {
            JSONObject config = queue.config;
            JSONArray events = new JSONArray(batch);
            JSONObject body = new JSONObject();
            body.put("client_id", config.optString("client_id"));
            body.put("app_key", config.optString("app_key"));
            body.put("instance_id", config.optString("instance_id"));
            body.put("timezone_offset_minutes", config.optInt("timezone_offset_minutes"));
            body.put("common_fields", config.optJSONObject("common_fields"));
            body.put("events", events);
            // The checksum covers the compact string form of the events array with the salt
            // appended, and its key name comes from the config.
            body.put(config.optString("checksum_key", "checksum"), sha1(events + config.optString("checksum_salt")));
            String url = config.optString("server_url");
            String deviceId = config.optString("device_id");
            if (!deviceId.isEmpty()) {
                // A server_url that already contains '?' gets '&' and the key, otherwise '?' and
                // the key.
                url += (url.contains("?") ? "&" : "?") + config.optString("device_id_query_key", "t_id") + "=" + deviceId;
            }
            JSONObject request = new JSONObject();
            request.put("server_url", url);
            // URL-safe alphabet without padding or line breaks, so the body is one unbroken token.
            request.put("post_body", Base64.encodeToString(body.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING));
            return request.toString();
        } catch (Exception e) {
            // Settles as failed, which puts the batch back at the front, so the events survive a
            // failure to build the body.
            a(0, id);
            return "";
        }
    }

    /** Settles the batch taken: 1 sent or 2 dropped remove it, 0 puts it back in front. */
    public static synchronized void a(int rc, String id) {
        Queue queue = QUEUES.get(id);
        if (queue == null || queue.inFlight == null) {
            return;
        }
        // Any rc other than 0 drops the batch.
        if (rc == 0) {
            // Re-added in reverse so the batch regains its original order ahead of newer events.
            for (int i = queue.inFlight.size() - 1; i >= 0; i--) {
                queue.events.addFirst(queue.inFlight.get(i));
            }
        }
        queue.inFlight = null;
    }

    /** The queue's events, the batch in flight included, as a JSON array. */
    public static synchronized String d(String id) {
        Queue queue = QUEUES.get(id);
        if (queue == null) {
            return "";
        }
        JSONArray state = new JSONArray();
        // In-flight events come first, where a failed batch would be put back; the batch itself
        // stays in flight.
        if (queue.inFlight != null) {
            for (JSONObject event : queue.inFlight) {
                state.put(event);
            }
        }
        for (JSONObject event : queue.events) {
            state.put(event);
        }
        return state.toString();
    }

    /** Puts saved events in front of the queue; false for a state that is not an event array. */
    public static synchronized boolean a(String id, String state) {
        Queue queue = QUEUES.get(id);
        if (queue == null) {
            return false;
        }
        try {
            JSONArray saved = new JSONArray(state);
            // Walks backwards with addFirst so the saved order is kept ahead of events already
            // queued. On an element that is not an object or lacks "event" it returns false, but
            // the later elements already added stay queued.
            for (int i = saved.length() - 1; i >= 0; i--) {
                JSONObject event = saved.getJSONObject(i);
                if (!event.has("event")) {
                    return false;
                }
                queue.events.addFirst(event);
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Lowercase hex of the SHA-1 digest of the UTF-8 text, 40 characters long.
     */
    private static String sha1(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
