/*
 * Builds the report parameters for an ad: the request and track ids appear only when present,
 * while the space id is always added, as text.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * The ids that tie a click report to its ad: request, track and space.
 */
public final class TrackBackParams {

    public static HashMap<String, Object> build(AdInfo adInfo) {
        HashMap<String, Object> params = new HashMap<>();
        if (adInfo.trackBackData != null && adInfo.trackBackData.requestId != null) {
            params.put("request_id", adInfo.trackBackData.requestId);
        }
        if (adInfo.trackId != null) {
            params.put("track_id", adInfo.trackId);
        }
        // For a spaceId of 42 the map holds the String "42", not a number.
        params.put("space_id", String.valueOf(adInfo.spaceId));
        return params;
    }
}
