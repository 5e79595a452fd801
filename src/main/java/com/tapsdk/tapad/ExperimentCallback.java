/*
 * Sends experiment exposure events, adding the product name and this request's id.
 */
package com.tapsdk.tapad;

import java.util.HashMap;

/**
 * Reports the exposure of an experiment feature that a runtime ad consumed, for its request.
 */
public final class ExperimentCallback implements FeatureSet.Sender {
    public final AdSdkCore core;
    public final String requestId;

    public ExperimentCallback(AdSdkCore core, String requestId) {
        this.core = core;
        this.requestId = requestId;
    }

    @Override
    public final boolean deliver(AdItem feature, String eventId, long eventTimeMs, String eventName) {
        HashMap<String, Object> event = ExperimentEvents.buildExposureEvent(feature, eventId, eventTimeMs, eventName);
        // An empty event means there is nothing to report: false is returned and nothing is sent.
        if (event.isEmpty()) {
            return false;
        }
        event.put("product", "adn");
        // requestId must not be null; an empty one leaves request_id out.
        if (!requestId.isEmpty()) {
            event.put("request_id", requestId);
        }
        // The result is whatever trackEvent returns.
        return core.trackEvent("fff00690", event);
    }
}
