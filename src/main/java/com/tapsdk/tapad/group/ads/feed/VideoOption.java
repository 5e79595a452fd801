/*
 * Chooses when an express feed ad's video starts on its own; a new instance defaults to autoplay
 * on Wi-Fi only.
 */
package com.tapsdk.tapad.group.ads.feed;

/**
 * How an express feed ad plays its video.
 */
public class VideoOption {
    public AutoPlayPolicy autoPlayPolicy = AutoPlayPolicy.WIFI;

    public enum AutoPlayPolicy {
        ALWAYS,
        WIFI,
        NEVER
    }
}
