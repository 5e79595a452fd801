package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's ad loader.
 */
public interface TTAdNative {

    void loadRewardVideoAd(AdSlot adSlot, RewardVideoAdListener listener);

    interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        @Deprecated
        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }
}
