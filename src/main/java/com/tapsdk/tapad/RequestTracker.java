/*
 * Records which requests have been answered, keyed by req_uuid, with a flag for whether the answer
 * came from the cache. The map drops its oldest entry once it holds more than 64, so it stays
 * bounded.
 */
package com.tapsdk.tapad;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Requests that got their answer, by req_uuid, with whether the answer came from the cache; the
 * last 64 are kept.
 */
public final class RequestTracker {
    public static final RequestTracker INSTANCE = new RequestTracker();

    public final Map<String, Boolean> answered = new LinkedHashMap<String, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > 64;
        }
    };

    public synchronized void report(String reqUuid, boolean fromCache) {
        // Null or empty ids are ignored. A repeated id overwrites its flag but keeps its first
        // insertion position, so it ages out as if it had never been re-added.
        if (reqUuid != null && !reqUuid.isEmpty()) {
            answered.put(reqUuid, fromCache);
        }
    }
}
