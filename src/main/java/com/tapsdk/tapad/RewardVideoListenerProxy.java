/*
 * Wraps a reward-video listener so that load outcomes are recorded through an AdLoadTracker before
 * each event reaches the wrapped delegate, which may be null.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.CommonListener;

/**
 * 负责广告填充的统计上报
 */
public final class RewardVideoListenerProxy implements TapAdNative.RewardVideoAdListener {

    public final AdLoadTracker adLoader;
    public final TapAdNative.RewardVideoAdListener delegate;

    public RewardVideoListenerProxy(
            AdLoadTracker adLoader,
            TapAdNative.RewardVideoAdListener delegate) {

        this.adLoader = adLoader;
        this.delegate = delegate;
    }

    @Override
    public final void onError(int code, String message) {

        this.adLoader.reportFailure(code);

        CommonListener listener = this.delegate;
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    @Override
    public final void onRewardVideoAdLoad(TapRewardVideoAd ad) {

        final AdLoadTracker loader = this.adLoader;
        // compareAndSet lets only the first load on this tracker send the filled report, even if
        // the callback fires again or from another thread.
        if (loader.reported.compareAndSet(false, true)) {

            // Elapsed time since the tracker's start, floored at zero: a clock reading below the
            // start gives 0 instead of a negative duration.
            final long duration = Math.max(0, loader.clock.now() - loader.startTimeNanos);
            loader.reporter.report(loader.requestId, loader.spaceId, loader.adType, loader.runtime, "filled", 1, loader.loadSource, duration, null);
        }
        TapAdNative.RewardVideoAdListener listener = this.delegate;
        if (listener != null) {
            listener.onRewardVideoAdLoad(ad);
        }
    }

    /**
     * Caching is only forwarded, and no statistics are sent for it.
     */
    @Override
    public final void onRewardVideoCached(TapRewardVideoAd ad) {

        TapAdNative.RewardVideoAdListener listener = this.delegate;
        if (listener != null) {
            listener.onRewardVideoCached(ad);
        }
    }
}
