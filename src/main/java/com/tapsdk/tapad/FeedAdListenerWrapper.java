/*
 * Wraps a media feed listener and reports each load's result through an AdLoadTracker.
 */
package com.tapsdk.tapad;

import java.util.List;

/**
 * Reports a feed load's outcome once, then hands it to the media's listener.
 */
public final class FeedAdListenerWrapper implements TapAdNative.FeedAdListener {
    public final AdLoadTracker tracker;
    public final TapAdNative.FeedAdListener listener;

    public FeedAdListenerWrapper(AdLoadTracker tracker, TapAdNative.FeedAdListener listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public void onFeedAdLoad(List<TapFeedAd> ads) {
        // compareAndSet lets only one call report; later calls still reach the media's listener.
        if (tracker.reported.compareAndSet(false, true)) {
            // Clamped at zero, so a clock reading earlier than the start never gives a negative
            // duration.
            long duration = Math.max(0L, tracker.clock.now() - tracker.startTimeNanos);
            // A null or empty list counts as no_fill, and a null list reports a count of 0.
            tracker.reporter.report(tracker.requestId, tracker.spaceId, tracker.adType, tracker.runtime,
                    ads == null || ads.isEmpty() ? "no_fill" : "filled", ads == null ? 0 : ads.size(),
                    tracker.loadSource, duration, null);
        }
        if (listener != null) {
            listener.onFeedAdLoad(ads);
        }
    }

    @Override
    public void onError(int code, String message) {
        tracker.reportFailure(code);
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
