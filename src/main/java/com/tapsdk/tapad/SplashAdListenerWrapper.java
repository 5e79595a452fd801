/*
 * Sits between the loader and the media's listener. A fill is reported once through the tracker
 * with the elapsed load time, and failures go to the tracker's reportFailure. Each outcome is then
 * forwarded when a listener exists.
 */
package com.tapsdk.tapad;

/**
 * Reports a splash load's outcome once, then hands it to the media's listener.
 */
public final class SplashAdListenerWrapper implements TapAdNative.SplashAdListener {
    public final AdLoadTracker tracker;
    public final TapAdNative.SplashAdListener listener;

    public SplashAdListenerWrapper(AdLoadTracker tracker, TapAdNative.SplashAdListener listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public void onSplashAdLoad(TapSplashAd ad) {
        // compareAndSet makes the fill report happen only once, even if onSplashAdLoad runs again;
        // the ad itself is still forwarded every time.
        if (tracker.reported.compareAndSet(false, true)) {
            // Clamped at 0 so a clock that went backwards reports no negative duration. For
            // example, start 500 and now 400 gives 0.
            long duration = Math.max(0L, tracker.clock.now() - tracker.startTimeNanos);
            tracker.reporter.report(tracker.requestId, tracker.spaceId, tracker.adType, tracker.runtime,
                    "filled", 1, tracker.loadSource, duration, null);
        }
        if (listener != null) {
            listener.onSplashAdLoad(ad);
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
