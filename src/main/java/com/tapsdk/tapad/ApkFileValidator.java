/*
 * Decides whether an APK file on disk may be reused for an ad: isCachedApkValid locates the file
 * through ApkDownloadTask.getTargetFile and hands it to isApkValid, which checks existence,
 * suffix, size and MD5 against the ad's AppInfo.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;

import java.io.File;

public final class ApkFileValidator {

    /**
     * 是否已经有下载过的资源包
     *
     * @param adInfo 广告信息
     * @return {@code true} 有缓存，{@code false} 没有
     */
    public static boolean isCachedApkValid(Context context, AdInfo adInfo) {
        if (adInfo == null || adInfo.appInfo == null) {
            return false;
        }
        File targetFile = ApkDownloadTask.getTargetFile(context, adInfo);
        return isApkValid(adInfo, targetFile);
    }

    /**
     * apk 是否有效，md5 尺寸与校验
     *
     * @param adInfo 广告信息
     * @param targetFile apk 文件
     * @return {@code true} 有效，{@code false} 无效
     */
    public static boolean isApkValid(AdInfo adInfo, File targetFile) {
        // targetFile must be non-null, since it is dereferenced before adInfo is checked.
        if (!targetFile.exists() || adInfo == null || adInfo.appInfo == null) {
            return false;
        }

        if (!targetFile.getName().endsWith(".apk")) {
            return false;
        }

        AppInfo appInfo = adInfo.appInfo;

        // Verify type 2 accepts any existing .apk file without size or MD5 checks.
        if (appInfo.verifyType == 2) {
            return true;
        }

        if (appInfo.apkSize < 0) {
            return false;
        }

        // Example: apkSize 1000 accepts lengths 991 to 1009, while 1010 gives a diff of 10 and
        // fails.
        long diff = Math.abs(targetFile.length() - appInfo.apkSize);
        // 大小要一样，差别在十个字节内
        if (diff < 10) {
            // An empty expected MD5 skips content hashing, so a size match alone is enough.
            if (TextUtils.isEmpty(appInfo.apkMd5)) {
                return true;
            }

            // 以文件内容计算 md5 进行校验
            return FileUtils.verifyFileMd5(targetFile, appInfo.apkMd5);
        } else {
            targetFile.length();
            return false;
        }

    }
}
