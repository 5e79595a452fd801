package com.tapsdk.tapad;

/**
 * The ad formats of the SDK; telemetry reports name().
 */
public enum AdType2 {
    Banner,
    SplashAd,
    RewardedAd,
    NativeFeedAd,
    ExpressFeedAd,
    InterstitialAd
}
