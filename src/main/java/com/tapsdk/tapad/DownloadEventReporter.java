package com.tapsdk.tapad;

import android.text.TextUtils;

import java.io.File;
import java.util.Map;

/**
 * 广告下载与安装事件上报
 *
 **/
public final class DownloadEventReporter {
    /**
     * Every download report here returns silently when adInfo or its trackBackData is null. It
     * sends only while the reporter is enabled and swallows any exception from building or
     * tracking, so a reporting failure never reaches the caller.
     */
    public static void reportDownloadStart(com.tapsdk.tapad.model.entities.AdInfo adInfo, AdFormat adType2) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        java.util.HashMap buildBaseParams = buildBaseParams(adInfo);
        // app_size holds displayName when usable, otherwise the formatted apk size.
        buildBaseParams.put("app_size", getAppNameOrSize(adInfo));
        AdSdkCore instance = AdSdkCore.getInstance();
        String str = adInfo.trackBackData.requestId;
        String str2 = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        if (instance.enabled) {
            try {
                instance.recordEvent("4e8f1de8", (Map) new ParamsBuilder().requestId(str).trackId(str2).adType(adType2)
                        .put("package_name", packageName).putAll(buildBaseParams).build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * j is sent as download_duration and j2 as file_size, both unchanged; no unit conversion
     * happens here.
     */
    public static void reportDownloadFinish(com.tapsdk.tapad.model.entities.AdInfo adInfo, AdFormat adType2, long j, long j2) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        java.util.HashMap buildBaseParams = buildBaseParams(adInfo);
        AdSdkCore instance = AdSdkCore.getInstance();
        String str = adInfo.trackBackData.requestId;
        String str2 = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        if (instance.enabled) {
            try {
                instance.recordEvent("57c0fe07", (Map) new ParamsBuilder().requestId(str).trackId(str2).adType(adType2)
                        .put("package_name", packageName).put("download_duration", Long.valueOf(j))
                        .put("file_size", Long.valueOf(j2)).putAll(buildBaseParams).build());
            } catch (Exception e) {
            }
        }
    }

    public static void reportDownloadUrl(com.tapsdk.tapad.model.entities.AdInfo adInfo, AdFormat adType2) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        java.util.HashMap buildBaseParams = buildBaseParams(adInfo);
        buildBaseParams.put("app_size", getAppNameOrSize(adInfo));
        AdSdkCore instance = AdSdkCore.getInstance();
        String str = adInfo.trackBackData.requestId;
        String str2 = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        // Falls back to "unknown" when there is no app info or no apk URL. Only the first URL is
        // reported.
        String str3 = "unknown";
        com.tapsdk.tapad.model.entities.AppInfo appInfo = adInfo.appInfo;
        if (appInfo != null && appInfo.apkUrls != null && !appInfo.apkUrls.isEmpty()) {
            str3 = ((com.tapsdk.tapad.model.entities.ApkUrlInfo) adInfo.appInfo.apkUrls.get(0)).url;
        }
        if (instance.enabled) {
            try {
                instance.recordEvent("95cbc47a", (Map) new ParamsBuilder().requestId(str).trackId(str2).adType(adType2)
                        .put("package_name", packageName).put("download_url", str3).putAll(buildBaseParams).build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * i is sent as error_code and str as error_message; a null message is passed on as is.
     */
    public static void reportDownloadError(int i, AdFormat adType2, com.tapsdk.tapad.model.entities.AdInfo adInfo, String str) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        java.util.HashMap buildBaseParams = buildBaseParams(adInfo);
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adInfo.trackBackData.requestId;
        String trackId = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        if (instance.enabled) {
            try {
                instance.recordEvent("ebb3b947", (Map) new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType2)
                        .put("package_name", packageName).put("error_code", Integer.valueOf(i))
                        .put("error_message", str).putAll(buildBaseParams).build());
            } catch (Exception e) {
            }
        }
    }

    public static void reportDownloadPause(int i, AdFormat adType2, com.tapsdk.tapad.model.entities.AdInfo adInfo) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        java.util.HashMap buildBaseParams = buildBaseParams(adInfo);
        // The reason is always user_pause, whatever the caller. i is the progress value at the
        // moment of pausing.
        buildBaseParams.put("pause_reason", "user_pause");
        buildBaseParams.put("progress_when_paused", Integer.valueOf(i));
        AdSdkCore instance = AdSdkCore.getInstance();
        String str = adInfo.trackBackData.requestId;
        String str2 = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        if (instance.enabled) {
            try {
                instance.recordEvent("ee00dc91", (Map) new ParamsBuilder().requestId(str).trackId(str2).adType(adType2)
                        .put("package_name", packageName).putAll(buildBaseParams).build());
            } catch (Exception e) {
            }
        }
    }

    public static void reportDownloadResume(AdFormat adType2, com.tapsdk.tapad.model.entities.AdInfo adInfo, String str) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        java.util.HashMap buildBaseParams = buildBaseParams(adInfo);
        buildBaseParams.put("resume_reason", str);
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adInfo.trackBackData.requestId;
        String trackId = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        if (instance.enabled) {
            try {
                instance.recordEvent("e9250d84", (Map) new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType2)
                        .put("package_name", packageName).putAll(buildBaseParams).build());
            } catch (Exception e) {
            }
        }
    }

    public static void reportDownloadProgress(com.tapsdk.tapad.model.entities.AdInfo adInfo, AdFormat adType2, int i, long j, long j2, double d) {
        // Only multiples of 10 are sent: 0, 10 through 100 pass and 15 is dropped. Negative
        // multiples such as -10 also pass, because -10 % 10 is 0.
        if (!hasTrackBackData(adInfo) || i % 10 != 0) {
            return;
        }

        java.util.HashMap buildBaseParams = buildBaseParams(adInfo);
        AdSdkCore instance = AdSdkCore.getInstance();
        String str = adInfo.trackBackData.requestId;
        String str2 = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        if (instance.enabled) {
            try {
                instance.recordEvent("20057761", (Map) new ParamsBuilder().requestId(str).trackId(str2).adType(adType2)
                        .put("package_name", packageName).put("progress_percent", Integer.valueOf(i))
                        .put("downloaded_bytes", Long.valueOf(j)).put("total_bytes", Long.valueOf(j2))
                        .put("download_speed", Double.valueOf(d)).putAll(buildBaseParams).build());
            } catch (Exception e) {
            }
        }
    }

    public static boolean hasTrackBackData(com.tapsdk.tapad.model.entities.AdInfo adInfo) {
        return (adInfo == null || adInfo.trackBackData == null) ? false : true;
    }

    /**
     * Accepts a null adInfo; app_name then becomes "unknown" and media_id is left out.
     */
    public static java.util.HashMap buildBaseParams(com.tapsdk.tapad.model.entities.AdInfo adInfo) {
        java.util.HashMap hashMap = new java.util.HashMap();
        hashMap.put("download_type", "apk");
        hashMap.put("app_name", (adInfo == null || adInfo.appInfo == null || adInfo.appInfo.appName == null) ? "unknown" : adInfo.appInfo.appName);
        // 添加 media_id 参数（从 mediaId 字段读取）
        String mediaId = adInfo != null && adInfo.mediaId > 0 ? String.valueOf(adInfo.mediaId) : null;
        // A mediaId of zero or less counts as absent, so media_id is never "0".
        if (mediaId != null && mediaId.length() > 0) {
            hashMap.put("media_id", mediaId);
        }
        return hashMap;
    }

    public static String getPackageName(com.tapsdk.tapad.model.entities.AdInfo adInfo) {
        return (adInfo == null || adInfo.appInfo == null || adInfo.appInfo.packageName == null) ? "unknown" : adInfo.appInfo.packageName;
    }

    /**
     * A displayName that is empty or starts with "0" is skipped in favour of the apk size. Units
     * are binary: 1572864 gives "1.5 MB" and 512 gives "512 B". A size of zero or less, or no
     * appInfo, gives "unknown". String.format uses the default locale, so the decimal separator
     * may be a comma.
     */
    public static String getAppNameOrSize(com.tapsdk.tapad.model.entities.AdInfo adInfo) {
        if (adInfo != null && adInfo.appInfo != null) {
            if (!TextUtils.isEmpty(adInfo.appInfo.appSize) && !adInfo.appInfo.appSize.startsWith("0")) {
                return adInfo.appInfo.appSize;
            }
            long j = adInfo.appInfo.apkSize;
            if (j > 0) {
                if (j >= 1073741824) {
                    return String.format("%.1f GB", Double.valueOf(((double) j) / 1.073741824E9d));
                } else if (j >= 1048576) {
                    return String.format("%.1f MB", Double.valueOf(((double) j) / 1048576.0d));
                } else if (j >= 1024) {
                    return String.format("%.1f KB", Double.valueOf(((double) j) / 1024.0d));
                } else {
                    return j + " B";
                }
            }
        }
        return "unknown";
    }

    /**
     * adTrackingData must be non-null; it is read outside the try. The trigger source is always
     * video_page here.
     */
    public static void reportInstallStart(AdTrackingData adTrackingData, AdFormat adType2, String str, long j, boolean z) {
        java.util.HashMap buildApkParams = buildApkParams(adTrackingData);
        buildApkParams.put("install_type", "apk");
        buildApkParams.put("file_path", str);
        buildApkParams.put("file_size", Long.valueOf(j));
        buildApkParams.put("target_already_installed", Boolean.valueOf(z));
        buildApkParams.put("install_trigger_source", "video_page");
        android.content.Context context = AppContextHolder.context;
        if (context != null) {
            int checkInstallPermission = InstallPermissionChecker.getInstallPermissionState(context);
            boolean z2 = true;
            // Only permission results 1 and 2 count as able to request installs. The key is
            // omitted when there is no app context.
            if (checkInstallPermission != 1 && checkInstallPermission != 2) {
                z2 = false;
            }
            buildApkParams.put("can_request_package_installs", Boolean.valueOf(z2));
        }
        if (str != null && !str.isEmpty() && AppContextHolder.context != null) {
            // 记录安装包的绝对路径，与规范路径不同时一并记录
            String installPath;
            if (TextUtils.isEmpty(str)) {
                installPath = "empty";
            } else {
                try {
                    File file = new File(str);
                    String absolutePath = file.getAbsolutePath();
                    String canonicalPath;
                    try {
                        // getCanonicalPath can throw IOException; falling back to the absolute
                        // path makes both equal, so only one path is logged. A symlinked path logs
                        // "absolute -> canonical".
                        canonicalPath = file.getCanonicalPath();
                    } catch (Exception e) {
                        canonicalPath = file.getAbsolutePath();
                    }
                    installPath = absolutePath.equals(canonicalPath) ? absolutePath : absolutePath + " -> " + canonicalPath;
                } catch (Exception e) {
                    installPath = str + " (error: " + e.getMessage() + ")";
                }
            }
            buildApkParams.put("apk_install_path", installPath);
        }
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adTrackingData.requestId;
        String trackId = adTrackingData.trackId;
        String packageName = adTrackingData.packageName;
        if (instance.enabled) {
            try {
                instance.recordEvent("0be30a48", (Map) new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType2)
                        .put("package_name", packageName).putAll(buildApkParams).build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * j is the install duration and str the installed package, which is also sent as package_name.
     * str3 is added only when it is non-empty.
     */
    public static void reportInstallSuccess(long j, AdFormat adType2, AdTrackingData adTrackingData, String str, String str2, String str3, boolean z) {
        java.util.HashMap buildApkParams = buildApkParams(adTrackingData);
        buildApkParams.put("install_type", "apk");
        buildApkParams.put("installed_package", str);
        buildApkParams.put("target_already_installed", Boolean.valueOf(z));
        buildApkParams.put("install_method", str2);
        if (str3 != null && !str3.isEmpty()) {
            buildApkParams.put("install_trigger_source", str3);
        }
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adTrackingData.requestId;
        String trackId = adTrackingData.trackId;
        if (instance.enabled) {
            try {
                instance.recordEvent("da428e08", (Map) new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType2)
                        .put("package_name", str).put("install_duration", Long.valueOf(j)).putAll(buildApkParams).build());
            } catch (Exception e) {
            }
        }
    }

    public static void reportInstallError(AdTrackingData adTrackingData, AdFormat adType2, int i, String str, String str2, String str3) {
        java.util.HashMap buildApkParams = buildApkParams(adTrackingData);
        buildApkParams.put("install_type", "apk");
        buildApkParams.put("fail_reason", str2);
        buildApkParams.put("target_already_installed", Boolean.FALSE);
        buildApkParams.put("report_source", str3);
        // A size of zero or less is left out.
        if (adTrackingData.appSize > 0) {
            buildApkParams.put("file_size", Long.valueOf(adTrackingData.appSize));
        }
        android.content.Context context = AppContextHolder.context;
        if (context != null) {
            int checkInstallPermission = InstallPermissionChecker.getInstallPermissionState(context);
            boolean z = true;
            if (checkInstallPermission != 1 && checkInstallPermission != 2) {
                z = false;
            }
            buildApkParams.put("can_request_package_installs", Boolean.valueOf(z));
        }
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adTrackingData.requestId;
        String trackId = adTrackingData.trackId;
        String packageName = adTrackingData.packageName;
        if (instance.enabled) {
            try {
                instance.recordEvent("4031fd86", (Map) new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType2)
                        .put("package_name", packageName).put("error_code", Integer.valueOf(i))
                        .put("error_message", str).putAll(buildApkParams).build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the same event as reportInstallSuccess without AdTrackingData or ad type, marked with
     * detection_source "restart". str and str2 become the request and track ids.
     */
    public static void reportInstallDetected(String str, String str2, String str3, long j, String str4, String str5) {
        java.util.HashMap<String, Object> hashMap = new java.util.HashMap<>();
        hashMap.put("download_type", "apk");
        hashMap.put("install_type", "apk");
        hashMap.put("installed_package", str3);
        hashMap.put("detection_source", "restart");
        hashMap.put("install_method", str4);
        if (str5 != null && !str5.isEmpty()) {
            hashMap.put("install_trigger_source", str5);
        }
        AdSdkCore instance = AdSdkCore.getInstance();
        if (instance.enabled) {
            try {
                instance.recordEvent("da428e08", (Map) new ParamsBuilder().requestId(str).trackId(str2).adType((AdFormat) null)
                        .put("package_name", str3).put("install_duration", Long.valueOf(j)).putAll(hashMap).build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * adTrackingData must be non-null. Optional keys are added only when positive or non-empty,
     * and vids holds the same collection object, not a copy.
     */
    public static java.util.HashMap buildApkParams(AdTrackingData adTrackingData) {
        java.util.HashMap hashMap = new java.util.HashMap();
        hashMap.put("download_type", "apk");
        hashMap.put("app_name", adTrackingData.appName != null ? adTrackingData.appName : "unknown");
        String str = adTrackingData.mediaId > 0 ? String.valueOf(adTrackingData.mediaId) : null;
        if (str != null && !str.isEmpty()) {
            hashMap.put("media_id", str);
        }
        if (adTrackingData.backupRequestId != null && !adTrackingData.backupRequestId.isEmpty()) {
            hashMap.put("adn_bid_request_id", adTrackingData.backupRequestId);
        }
        if (adTrackingData.videoIds != null && !adTrackingData.videoIds.isEmpty()) {
            hashMap.put("vids", adTrackingData.videoIds);
        }
        return hashMap;
    }
}
