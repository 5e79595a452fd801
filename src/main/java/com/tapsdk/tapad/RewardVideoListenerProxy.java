package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.CommonListener;

/**
 * 负责广告填充的统计上报
 */
public final class RewardVideoListenerProxy implements TapAdNative.RewardVideoAdListener {

    public final InterstitialAdRequest adLoader;
    public final TapAdNative.RewardVideoAdListener delegate;

    public RewardVideoListenerProxy(
            InterstitialAdRequest adLoader,
            TapAdNative.RewardVideoAdListener delegate) {

        this.adLoader = adLoader;
        this.delegate = delegate;
    }

    @Override
    public final void onError(int code, String message) {

        // The failure is recorded on the loader even when no delegate is set.
        this.adLoader.onLoadFailed(code);

        CommonListener listener = this.delegate;
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    @Override
    public final void onRewardVideoAdLoad(TapRewardVideoAd ad) {

        final InterstitialAdRequest loader = this.adLoader;
        // compareAndSet makes "filled" report at most once per loader, even if loads repeat.
        if (loader.filledReported.compareAndSet(false, true)) {

            // Clamps negative elapsed time to 0, e.g. when now() is below startTime.
            final long duration = Math.max(0, loader.clock.now() - loader.startTime);
            loader.tracker.report(loader.eventSource, loader.spaceId, loader.requestId, loader.sessionId, "filled", 1, loader.extras, duration, null);
        }
        TapAdNative.RewardVideoAdListener listener = this.delegate;
        if (listener != null) {
            listener.onRewardVideoAdLoad(ad);
        }
    }

    /**
     * Cache events are forwarded without any report.
     */
    @Override
    public final void onRewardVideoCached(TapRewardVideoAd ad) {

        TapAdNative.RewardVideoAdListener listener = this.delegate;
        if (listener != null) {
            listener.onRewardVideoCached(ad);
        }
    }
}
