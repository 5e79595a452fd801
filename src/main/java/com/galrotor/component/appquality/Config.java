/*
 * Immutable set of common report fields that AppQuality stores at init and appends, through
 * toString, to every event and crash log line.
 */
package com.galrotor.component.appquality;

/**
 * 质量上报的公共字段
 */
public final class Config {

    public final String activationCode;
    public final String activationTime;
    public final String sqActivationCode;
    public final String polySdkVersion;
    public final String sqSdkVersion;
    public final String platformId;
    public final String appId;
    public final String childGameId;
    public final String guid;
    public final String referer;
    public final String refererParam;
    public final String mediaChannelId;

    /**
     * All twelve parameters are strings passed by position in field order, so swapping two
     * arguments still compiles and silently mislabels the values in the logs.
     */
    public Config(String activationCode, String activationTime, String sqActivationCode, String polySdkVersion,
                  String sqSdkVersion, String platformId, String appId, String childGameId, String guid,
                  String referer, String refererParam, String mediaChannelId) {
        this.activationCode = activationCode;
        this.activationTime = activationTime;
        this.sqActivationCode = sqActivationCode;
        this.polySdkVersion = polySdkVersion;
        this.sqSdkVersion = sqSdkVersion;
        this.platformId = platformId;
        this.appId = appId;
        this.childGameId = childGameId;
        this.guid = guid;
        this.referer = referer;
        this.refererParam = refererParam;
        this.mediaChannelId = mediaChannelId;
    }

    @Override
    public String toString() {
        // Prints every field as name=value in declaration order, with nulls shown as "null"; the
        // text goes straight into log lines, so every field, activation codes and guid included,
        // ends up in the log.
        return "activationCode=" + activationCode + ", activationTime=" + activationTime
                + ", sqActivationCode=" + sqActivationCode + ", polySdkVersion=" + polySdkVersion
                + ", sqSdkVersion=" + sqSdkVersion + ", platformId=" + platformId + ", appId=" + appId
                + ", childGameId=" + childGameId + ", guid=" + guid + ", referer=" + referer
                + ", refererParam=" + refererParam + ", mediaChannelId=" + mediaChannelId;
    }
}
