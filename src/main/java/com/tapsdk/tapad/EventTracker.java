/*
 * Singleton that builds shake interaction reports and sends them through AdSdkCore. getInstance
 * creates the one instance lazily. trackShakeRegisterFailed fills a parameter map and records it
 * under the same event id that it puts into the map.
 */
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reports the shake interaction events. animationStartTimes keeps when the shake animation of an
 * ad started, keyed by requestId_trackId, until the click that ends it.
 */
public final class EventTracker {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile EventTracker instance;

    /**
     * Fetched once, when the tracker is created.
     */
    public final AdSdkCore reporter = AdSdkCore.getInstance();
    public final Map<String, Long> animationStartTimes = new ConcurrentHashMap<>();

    public static EventTracker getInstance() {
        if (instance == null) {
            synchronized (EventTracker.class) {
                if (instance == null) {
                    instance = new EventTracker();
                }
            }
        }
        return instance;
    }

    /**
     * The register event with register_success false and the reason.
     */
    public final void trackShakeRegisterFailed(String requestId, String trackId, String sensorType, String reason) {
        Map<String, Object> params = new HashMap<>();
        params.put("event", "d10871aa");
        params.put("request_id", requestId);
        params.put("track_id", trackId);
        params.put("sensor_types", sensorType);
        params.put("register_success", false);
        params.put("error_message", reason);
        // Taken when this method runs, in epoch milliseconds.
        params.put("timestamp", System.currentTimeMillis());
        reporter.recordEvent("d10871aa", params);
    }
}
