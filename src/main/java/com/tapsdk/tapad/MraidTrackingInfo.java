/*
 * Holds the request id, track id and ad type of an ad in final fields, handed along with its
 * playable page.
 */
package com.tapsdk.tapad;

/**
 * The ad a playable page belongs to, for the reports its web view sends.
 */
public final class MraidTrackingInfo {
    public final String requestId;
    public final String trackId;
    public final String adType;

    public MraidTrackingInfo(String requestId, String trackId, String adType) {
        this.requestId = requestId;
        this.trackId = trackId;
        this.adType = adType;
    }
}
