/*
 * Ad styles, each with a string code: reward is 1, interstitial 2.
 */
package com.game.usdk.plugin.ad;

/**
 * 广告样式类型
 */
public enum AdType {

    UNKNOWN(""),
    REWARD("1"),
    INTERSTITIAL("2");

    public final String value;

    AdType(String value) {
        this.value = value;
    }
}
