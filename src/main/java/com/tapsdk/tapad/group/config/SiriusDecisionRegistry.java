/*
 * Maps request ids to their decision contexts in a bounded, insertion-ordered map. Once a put
 * pushes the size past 256, the oldest entry is dropped. Both methods are synchronized because
 * LinkedHashMap is not thread-safe.
 */
package com.tapsdk.tapad.group.config;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The decisions of recent requests, by request id, so later events of a request carry them. Keeps
 * the latest 256.
 */
public final class SiriusDecisionRegistry {

    private static final int MAX_ENTRIES = 256;

    /**
     * The default LinkedHashMap constructor keeps insertion order, so registering an existing id
     * again replaces its value without moving it toward the newest end.
     */
    private final Map<String, SiriusDecisionContext> contexts = new LinkedHashMap<String, SiriusDecisionContext>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SiriusDecisionContext> eldest) {
            // Checked after each put. The 257th distinct id evicts the first one, and a later find
            // for the evicted id returns null.
            return size() > MAX_ENTRIES;
        }
    };

    public synchronized void register(String requestId, SiriusDecisionContext context) {
        // A null id or a null context is ignored rather than stored.
        if (requestId != null && context != null) {
            contexts.put(requestId, context);
        }
    }

    public synchronized SiriusDecisionContext find(String requestId) {
        return requestId == null ? null : contexts.get(requestId);
    }
}
