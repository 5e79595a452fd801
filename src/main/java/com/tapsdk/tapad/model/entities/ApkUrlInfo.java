/*
 * Copies one download mirror out of a TapAdResp.ApkUrlInfo message into two immutable fields,
 * taking both values exactly as read.
 */
package com.tapsdk.tapad.model.entities;

/**
 * One download mirror of an app. expireTime is in seconds; values below 946656000 count from the
 * start of the download task.
 */
public class ApkUrlInfo {
    public final String url;
    public final long expireTime;

    public ApkUrlInfo(TapAdResp.ApkUrlInfo info) {
        this.url = info.getUrl();
        this.expireTime = info.getExpireTime();
    }
}
