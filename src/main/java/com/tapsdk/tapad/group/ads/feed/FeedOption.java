/*
 * Groups the render options of an express feed ad; a new instance always starts with default video
 * options.
 */
package com.tapsdk.tapad.group.ads.feed;

/**
 * Render options of an express feed ad.
 */
public class FeedOption {
    public VideoOption videoOption = new VideoOption();
}
