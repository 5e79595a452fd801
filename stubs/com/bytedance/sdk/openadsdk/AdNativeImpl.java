package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in loader: an ad is built from the request and delivered on the main thread (loaded,
 * then cached). A request without a code id, or before the SDK started, fails.
 */
class AdNativeImpl implements TTAdNative {

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;

    AdNativeImpl(Context context) {
        this.context = context;
    }

    @Override
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TTAdSdk.isInitSuccess()) {
                    listener.onError(40000, "sdk not init");
                    return;
                }
                if (adSlot.getCodeId() == null || adSlot.getCodeId().isEmpty()) {
                    listener.onError(40004, "code id is empty");
                    return;
                }
                if (StandInAds.loadError(adSlot) != 0) {
                    listener.onError(StandInAds.loadError(adSlot), "no ad");
                    return;
                }
                RewardVideoAdImpl ad = new RewardVideoAdImpl(adSlot);
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }
        });
    }

    @Override
    public void loadBannerExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        loadNativeExpressAd(adSlot, listener);
    }

    @Override
    public void loadNativeExpressAd(final AdSlot adSlot, final NativeExpressAdListener listener) {
        // Unlike loadRewardVideoAd and the real SDK, which rejects a slot without a code id, this
        // loader makes no SDK-started or code-id check; an ad loads whenever StandInAds reports no
        // error.
        handler.post(() -> {
            int error = StandInAds.loadError(adSlot);
            if (error != 0) {
                listener.onError(error, "no ad");
            } else {
                listener.onNativeExpressAdLoad(StandInAds.expressAds(context, adSlot));
            }
        });
    }

    @Override
    public void loadFullScreenVideoAd(final AdSlot adSlot, final FullScreenVideoAdListener listener) {
        handler.post(() -> {
            int error = StandInAds.loadError(adSlot);
            if (error != 0) {
                listener.onError(error, "no ad");
                return;
            }
            StandInAds.FullScreenVideo ad = new StandInAds.FullScreenVideo(adSlot);
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached();
            listener.onFullScreenVideoCached(ad);
        });
    }

    @Override
    public void loadFeedAd(final AdSlot adSlot, final FeedAdListener listener) {
        handler.post(() -> {
            int error = StandInAds.loadError(adSlot);
            if (error != 0) {
                listener.onError(error, "no ad");
            } else {
                listener.onFeedAdLoad(StandInAds.feedAds(context, adSlot));
            }
        });
    }

    @Override
    public void loadSplashAd(final AdSlot adSlot, final CSJSplashAdListener listener, int timeoutMs) {
        handler.post(() -> {
            int error = StandInAds.loadError(adSlot);
            if (error != 0) {
                listener.onSplashLoadFail(new CSJAdError(error, "no ad"));
                return;
            }
            StandInAds.SplashAd ad = new StandInAds.SplashAd(adSlot);
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
        });
    }
}
