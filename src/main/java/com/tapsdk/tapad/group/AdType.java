/*
 * Maps the mediation's ad type numbers to constants and their string names.
 */
package com.tapsdk.tapad.group;

/**
 * Ad types of a space and of a code bit. A code bit of type NativeFeedAd makes the reward and
 * splash loaders of CSJ and GDT load feed ads and render them themselves.
 */
public enum AdType {
    UNKOWN(0, "Unknown"),
    SplashAd(1, "SplashAd"),
    RewardedAd(2, "RewardedAd"),
    InterstitialAd(3, "InterstitialAd"),
    Banner(4, "Banner"),
    NativeFeedAd(5, "NativeFeedAd"),
    ExpressFeedAd(6, "ExpressFeedAd");

    private final int value;
    private final String name;

    AdType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    /**
     * Differs from name() only for UNKOWN, whose name here is "Unknown".
     */
    public String getName() {
        return name;
    }

    /**
     * Unmatched numbers, such as 7 or -1, give UNKOWN, never null.
     */
    public static AdType getAdTypeForValue(int value) {
        for (AdType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return UNKOWN;
    }
}
