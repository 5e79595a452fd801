package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's ad loader.
 */
public interface TTAdNative {

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    void loadBannerExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    void loadNativeExpressAd(AdSlot adSlot, NativeExpressAdListener listener);

    void loadFullScreenVideoAd(AdSlot adSlot, FullScreenVideoAdListener listener);

    void loadFeedAd(AdSlot adSlot, FeedAdListener listener);

    void loadSplashAd(AdSlot adSlot, CSJSplashAdListener listener, int timeoutMs);

    interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(java.util.List<TTNativeExpressAd> ads);
    }

    interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        @Deprecated
        void onFullScreenVideoCached();

        void onFullScreenVideoCached(TTFullScreenVideoAd ad);
    }

    interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(java.util.List<TTFeedAd> ads);
    }

    interface CSJSplashAdListener {
        void onSplashLoadSuccess(CSJSplashAd ad);

        void onSplashLoadFail(CSJAdError error);

        void onSplashRenderSuccess(CSJSplashAd ad);

        void onSplashRenderFail(CSJSplashAd ad, CSJAdError error);
    }

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        @Deprecated
        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }
}
