/*
 * Each Builder.build call returns a new VideoOption that carries no settings.
 */
package com.tapsdk.tapad.feed;

/**
 * Options of a feed ad's video.
 */
public class VideoOption {
    public static final class Builder {
        public VideoOption build() {
            return new VideoOption();
        }
    }
}
