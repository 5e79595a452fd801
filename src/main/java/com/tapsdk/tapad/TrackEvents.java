/*
 * Holds the event classes posted on the bus and cannot be made itself; DismissEvent carries only
 * the track id that names its ad.
 */
package com.tapsdk.tapad;

/**
 * Events of an ad's life posted on the {@link TrackEventBus}.
 */
public final class TrackEvents {
    private TrackEvents() {
    }

    /** The ad of this track id was disposed by the app: a screen still showing it closes. */
    public static final class DismissEvent {
        public final String trackId;

        public DismissEvent(String trackId) {
            this.trackId = trackId;
        }
    }
}
