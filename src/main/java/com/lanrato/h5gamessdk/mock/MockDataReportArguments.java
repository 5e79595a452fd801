/*
 * Immutable value object. The constructor copies seventeen arguments into public final fields, and
 * toString prints them all in declaration order.
 */
package com.lanrato.h5gamessdk.mock;

/**
 * What the joint-debugging dialogs show: the app, the SDK, the ad arguments and the media channel.
 */
public class MockDataReportArguments {
    public final String packageName;
    public final String versionCode;
    public final String versionName;
    public final String sdkVersion;
    /** c_game_id, e.g. android.game.21 */
    public final String childGameMark;
    /** fx_c_game_id */
    public final String childGameId;
    /**
     * Attribution and ad arguments are kept as strings exactly as given; a null stays null.
     */
    public final String refererType;
    public final String referer;
    public final String refererParam;
    public final String adParam;
    public final String adType;
    public final String adBid;
    /**
     * mediaChannelType and mediaChannelAppId are ints, so they have no null state and print as
     * numbers.
     */
    public final int mediaChannelType;
    public final String mediaChannelName;
    public final int mediaChannelAppId;
    public final String mediaChannelAppName;
    public final String mediaChannelAppKey;

    /**
     * Two parameters fill fields with different names: cGameId fills childGameMark and fxCGameId
     * fills childGameId. Positional callers must follow the parameter list, not the field names.
     */
    public MockDataReportArguments(String packageName, String versionCode, String versionName, String sdkVersion,
                                   String cGameId, String fxCGameId, String refererType, String referer,
                                   String refererParam, String adParam, String adType, String adBid,
                                   int mediaChannelType, String mediaChannelName, int mediaChannelAppId,
                                   String mediaChannelAppName, String mediaChannelAppKey) {
        this.packageName = packageName;
        this.versionCode = versionCode;
        this.versionName = versionName;
        this.sdkVersion = sdkVersion;
        this.childGameMark = cGameId;
        this.childGameId = fxCGameId;
        this.refererType = refererType;
        this.referer = referer;
        this.refererParam = refererParam;
        this.adParam = adParam;
        this.adType = adType;
        this.adBid = adBid;
        this.mediaChannelType = mediaChannelType;
        this.mediaChannelName = mediaChannelName;
        this.mediaChannelAppId = mediaChannelAppId;
        this.mediaChannelAppName = mediaChannelAppName;
        this.mediaChannelAppKey = mediaChannelAppKey;
    }

    @Override
    public String toString() {
        // String concatenation prints a null field as null instead of failing.
        return "MockDataReportArguments{packageName=" + packageName + ", versionCode=" + versionCode
                + ", versionName=" + versionName + ", sdkVersion=" + sdkVersion + ", childGameMark=" + childGameMark
                + ", childGameId=" + childGameId + ", refererType=" + refererType + ", referer=" + referer
                + ", refererParam=" + refererParam + ", adParam=" + adParam + ", adType=" + adType + ", adBid=" + adBid
                + ", mediaChannelType=" + mediaChannelType + ", mediaChannelName=" + mediaChannelName
                + ", mediaChannelAppId=" + mediaChannelAppId + ", mediaChannelAppName=" + mediaChannelAppName
                + ", mediaChannelAppKey=" + mediaChannelAppKey + "}";
    }
}
