/*
 * Wraps a user interstitial listener so the tracker records each load outcome: the first
 * successful load reports "filled" with its elapsed time, every error goes to
 * tracker.reportFailure, and the user listener, if present, is called afterwards.
 */
package com.tapsdk.tapad;

/**
 * 包装器监听器，加载成功时上报 filled，失败时上报错误码
 */
public final class InterstitialAdListenerWrapper implements TapAdNative.InterstitialAdListener {
    /**
     * 加载上报
     */
    public final AdLoadTracker tracker;
    /**
     * 被包装的用户回调
     */
    public final TapAdNative.InterstitialAdListener delegate;

    public InterstitialAdListenerWrapper(
            AdLoadTracker tracker,
            TapAdNative.InterstitialAdListener delegate
    ) {
        this.tracker = tracker;
        this.delegate = delegate;
    }

    @Override
    public void onInterstitialAdLoad(TapInterstitialAd tapInterstitialAd) {
        // 只上报一次 filled
        if (tracker.reported.compareAndSet(false, true)) {
            long duration = Math.max(0L, tracker.clock.now() - tracker.startTimeNanos);
            tracker.reporter.report(tracker.requestId, tracker.spaceId, tracker.adType, tracker.runtime,
                    "filled", 1, tracker.loadSource, duration, null);
        }
        if (delegate != null) {
            delegate.onInterstitialAdLoad(tapInterstitialAd);
        }
    }

    @Override
    public void onError(int code, String msg) {
        tracker.reportFailure(code);
        if (delegate != null) {
            delegate.onError(code, msg);
        }
    }
}
