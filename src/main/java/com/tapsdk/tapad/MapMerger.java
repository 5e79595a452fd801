/*
 * Fills a target map with the source's entries for keys the target lacks, so the event's own
 * values always win; a null target or source leaves everything unchanged.
 */
package com.tapsdk.tapad;

import java.util.Map;

/**
 * Copies into an event the common fields it does not set itself.
 */
public final class MapMerger {
    public static void merge(Map<String, Object> target, Map<String, Object> source) {
        if (target == null || source == null) {
            return;
        }
        for (Map.Entry<String, Object> e : source.entrySet()) {
            // Example: target {a=1} with source {a=2, b=3, c=null} gives {a=1, b=3}, because null
            // source values are never copied.
            if (!target.containsKey(e.getKey()) && e.getValue() != null) {
                target.put(e.getKey(), e.getValue());
            }
        }
    }
}
