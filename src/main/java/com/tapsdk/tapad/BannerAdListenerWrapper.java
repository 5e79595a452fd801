/*
 * Wraps a banner ad listener so each load result is first recorded through the shared
 * AdLoadTracker and then passed on to the caller's listener, which may be null. A successful load
 * reports a fill with its elapsed time, and an error reports the failure code.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.CommonListener;

public final class BannerAdListenerWrapper implements TapAdNative.BannerAdListener {

    public final AdLoadTracker tracker;

    public final TapAdNative.BannerAdListener listener;

    public BannerAdListenerWrapper(AdLoadTracker tracker, TapAdNative.BannerAdListener listener) {
        this.tracker = tracker;
        this.listener = listener;
    }

    @Override
    public final void onBannerAdLoad(TapBannerAd tapBannerAd) {
        AdLoadTracker loadTracker = this.tracker;
        // The fill is reported only once per load.
        if (loadTracker.reported.compareAndSet(false, true)) {
            // Clamped at zero so a clock reading earlier than the start never reports a negative
            // duration.
            long duration = Math.max(0L, loadTracker.clock.now() - loadTracker.startTimeNanos);
            loadTracker.reporter.report(loadTracker.requestId, loadTracker.spaceId, loadTracker.adType,
                    loadTracker.runtime, "filled", 1, loadTracker.loadSource, duration, null);
        }
        TapAdNative.BannerAdListener bannerAdListener = this.listener;
        if (bannerAdListener != null) {
            bannerAdListener.onBannerAdLoad(tapBannerAd);
        }
    }

    @Override
    public final void onError(int code, String message) {
        this.tracker.reportFailure(code);
        CommonListener commonListener = this.listener;
        if (commonListener != null) {
            commonListener.onError(code, message);
        }
    }
}
