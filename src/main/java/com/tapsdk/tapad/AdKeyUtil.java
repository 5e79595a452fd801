/*
 * Builds an ad's APK download key from its package, version name and MD5 prefix.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

/**
 * The key of an ad's APK download, which is also the file's name in the APK cache:
 * "&lt;package&gt;_&lt;version&gt;_&lt;first 8 of the APK's MD5&gt;.apk". The version sits between the first
 * two underscores, where ApkDownloadTask reads it back.
 */
public final class AdKeyUtil {

    public static String keyOf(AdInfo adInfo) {
        AppInfo app = adInfo.appInfo;
        // A null MD5 counts as empty, and one shorter than 8 is used whole; package "com.a",
        // version "1.2" and MD5 "0123456789" give "com.a_1.2_01234567.apk".
        String md5 = app.apkMd5 == null ? "" : app.apkMd5;
        return app.packageName + "_" + app.versionName + "_" + md5.substring(0, Math.min(8, md5.length())) + ".apk";
    }
}
