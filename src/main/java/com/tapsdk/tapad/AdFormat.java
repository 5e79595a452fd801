/*
 * Lists the ad formats the SDK serves, used to tag downloads and reports.
 */
package com.tapsdk.tapad;

/**
 * The ad formats of the SDK; telemetry reports name().
 */
public enum AdFormat {
    Banner,
    SplashAd,
    RewardedAd,
    NativeFeedAd,
    ExpressFeedAd,
    InterstitialAd
}
