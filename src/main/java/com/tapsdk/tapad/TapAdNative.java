/*
 * The entry point a media uses to request ads. Each load method takes a request and a listener for
 * that ad format, and the listener receives either the loaded ad or an error through
 * CommonListener. pause, resume and dispose follow the holder's life, and the bidding methods
 * report the outcome of bids for ads already answered.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.internal.CommonListener;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.List;
import java.util.Map;

/**
 * Loads the SDK's ads for one context. Each listener gets the loaded ad, or onError with the
 * SDK's codes (100002 bad request, 100004 not initialised, 103004 too frequent, ...).
 */
public interface TapAdNative {
    Context getContext();

    void pause();

    void resume();

    void dispose();

    void loadBannerAd(AdRequest request, BannerAdListener listener);

    void loadSplashAd(AdRequest request, SplashAdListener listener);

    void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener);

    void loadFeedAd(AdRequest request, FeedAdListener listener);

    void loadInterstitialAd(AdRequest request, InterstitialAdListener listener);

    /** Remote switch: 1 lets a feed ad be clicked passively. */
    int canSwitchPassiveConnection();

    /** Reports a lost bid of an ad this SDK answered, by the key of its track-back data. */
    void sendLossNotification(String key, Map<String, Object> params);

    void reportBiddingResult(AdFormat adType, boolean successful, AdInfo adInfo, Map<String, Object> params);

    interface BannerAdListener extends CommonListener {
        void onBannerAdLoad(TapBannerAd ad);
    }

    interface SplashAdListener extends CommonListener {
        void onSplashAdLoad(TapSplashAd ad);
    }

    interface RewardVideoAdListener extends CommonListener {
        void onRewardVideoAdLoad(TapRewardVideoAd ad);

        /**
         * A callback apart from the load one, so a single listener can hear both load and cache
         * for the same ad.
         */
        void onRewardVideoCached(TapRewardVideoAd ad);
    }

    interface FeedAdListener extends CommonListener {
        /**
         * Feed loads deliver a list, so a single request can yield several ads.
         */
        void onFeedAdLoad(List<TapFeedAd> ads);
    }

    interface InterstitialAdListener extends CommonListener {
        void onInterstitialAdLoad(TapInterstitialAd ad);
    }
}
