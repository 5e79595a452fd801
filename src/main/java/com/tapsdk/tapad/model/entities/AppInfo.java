/*
 * Flattens a TapAdResp.AppInfo message into an immutable value object that the rest of the ad code
 * reads directly. Scalars are copied as read. Each nested message becomes its entity counterpart:
 * every mirror becomes an ApkUrlInfo, the icon an ImageInfo and the avatar video a VideoInfo.
 * Nothing is validated or normalised here, so sizes, checksums and URLs reach callers exactly as
 * the response carried them.
 */
package com.tapsdk.tapad.model.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The app an ad promotes. appSize is the size as text ("35.2MB"), apkSize the APK's bytes, checked
 * against the download with apkMd5 when verifyType is 2. downloadType 2 downloads in the stream
 * mode.
 */
public class AppInfo {
    public final String appName;
    public final String packageName;
    public final String appSize;
    public final long apkSize;
    public final String apkMd5;
    public final int verifyType;
    public final String versionName;
    /**
     * The final reference fixes only which list is used; the constructor loop fills it with one
     * ApkUrlInfo per mirror, in the response's order, and it is empty when the response lists
     * none.
     */
    public final List<ApkUrlInfo> apkUrls = new ArrayList<>();
    public final int downloadType;
    public final ImageInfo iconInfo;
    public final String developerName;
    public final String appDescription;
    public final String privacyUrl;
    public final String permissionUrl;
    public final String functionDescUrl;
    public final float score;
    public final float tapScore;
    public final String appId;
    public final VideoInfo avatarVideo;

    public AppInfo(TapAdResp.AppInfo app) {
        this.appName = app.getAppName();
        this.packageName = app.getPackageName();
        this.appSize = app.getAppSize();
        this.apkSize = app.getApkSize();
        this.apkMd5 = app.getApkMd5();
        this.verifyType = app.getVerifyType();
        this.versionName = app.getVersionName();
        for (TapAdResp.ApkUrlInfo url : app.getApkUrlsList()) {
            apkUrls.add(new ApkUrlInfo(url));
        }
        this.downloadType = app.getDownloadType();
        // The icon is null when the message has none set, so readers must check iconInfo before
        // use; avatarVideo below follows the same rule.
        this.iconInfo = app.hasIconInfo() ? new ImageInfo(app.getIconInfo()) : null;
        this.developerName = app.getDeveloperName();
        this.appDescription = app.getAppDescription();
        this.privacyUrl = app.getPrivacyUrl();
        this.permissionUrl = app.getPermissionUrl();
        this.functionDescUrl = app.getFunctionDescUrl();
        // The message carries scores as doubles; narrowing to float keeps about seven significant
        // digits, plenty for a rating such as 8.7.
        this.score = (float) app.getScore();
        this.tapScore = (float) app.getTapScore();
        this.appId = app.getAppId();
        this.avatarVideo = app.hasAvatarVideo() ? new VideoInfo(app.getAvatarVideo()) : null;
    }
}
