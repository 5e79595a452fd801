package com.mcto.sspsdk;

import java.util.List;

/**
 * Stand-in for iQIYI's ad loader.
 */
public interface IQYNative {

    void loadBannerAd(QyAdSlot slot, BannerAdListener listener);

    void loadFullScreenAd(QyAdSlot slot, FullScreenAdListener listener);

    void loadNativeAd(QyAdSlot slot, QYNativeAdListener listener);

    void loadRewardVideoAd(QyAdSlot slot, RewardVideoAdListener listener);

    void loadSplashAd(QyAdSlot slot, SplashAdListener listener);

    interface BannerAdListener {
        void onError(int code, String msg);

        void onBannerAdLoad(IQyBanner banner);
    }

    interface FullScreenAdListener {
        void onFullScreenAdLoad(IQyFullScreenAd ad);

        void onError(int code, String msg);
    }

    interface QYNativeAdListener {
        void onNativeAdLoad(List<IQyNativeAd> ads);

        void onError(int code, String msg);
    }

    interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(IQyRewardVideoAd ad);
    }

    interface SplashAdListener {
        void onTimeout();

        void onSplashAdLoad(IQySplash splash);

        void onError(int code, String msg);
    }
}
