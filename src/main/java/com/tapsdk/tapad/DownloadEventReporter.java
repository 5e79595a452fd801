/*
 * Builds and sends the analytics events for ad apk downloads and installs. Each report method
 * fills a HashMap of extra keys, taken from buildBaseParams for download events or from
 * buildApkParams for install events, and adds keys of its own. Only while AdSdkCore is enabled
 * does it pass a ParamsBuilder with request id, track id, ad type, package name and that map to
 * recordEvent, each method under its own fixed event id. Download reports read AdInfo; install
 * reports read AdTrackingData.
 */
package com.tapsdk.tapad;

import android.text.TextUtils;

import java.io.File;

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
    public static void reportDownloadStart(com.tapsdk.tapad.model.entities.AdInfo adInfo, AdFormat adType) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        // The base keys come first, then the event's own keys. The whole map is merged into the
        // builder after its fixed fields.
        java.util.HashMap params = buildBaseParams(adInfo);
        // app_size holds displayName when usable, otherwise the formatted apk size.
        params.put("app_size", getAppNameOrSize(adInfo));
        // trackBackData was checked above, which is what lets requestId be read here outside the
        // try.
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adInfo.trackBackData.requestId;
        String trackId = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        // When reporting is off, no builder is made and nothing is sent.
        if (instance.enabled) {
            try {
                instance.recordEvent("4e8f1de8", new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType)
                        .put("package_name", packageName).putAll(params).build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * downloadDuration is sent as download_duration and fileSize as file_size, both unchanged; no unit conversion
     * happens here.
     */
    public static void reportDownloadFinish(com.tapsdk.tapad.model.entities.AdInfo adInfo, AdFormat adType, long downloadDuration, long fileSize) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        // Unlike the start and URL reports, this one has no app_size key.
        java.util.HashMap params = buildBaseParams(adInfo);
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adInfo.trackBackData.requestId;
        String trackId = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        if (instance.enabled) {
            try {
                // The duration and size are boxed as Long and added after package_name, before the
                // base keys.
                instance.recordEvent("57c0fe07", new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType)
                        .put("package_name", packageName).put("download_duration", Long.valueOf(downloadDuration))
                        .put("file_size", Long.valueOf(fileSize)).putAll(params).build());
            } catch (Exception e) {
            }
        }
    }

    public static void reportDownloadUrl(com.tapsdk.tapad.model.entities.AdInfo adInfo, AdFormat adType) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        java.util.HashMap params = buildBaseParams(adInfo);
        // This is the same app_size value the start report sends: the display name when usable,
        // otherwise a formatted size.
        params.put("app_size", getAppNameOrSize(adInfo));
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adInfo.trackBackData.requestId;
        String trackId = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        // Falls back to "unknown" when there is no app info or no apk URL. Only the first URL is
        // reported.
        String downloadUrl = "unknown";
        com.tapsdk.tapad.model.entities.AppInfo appInfo = adInfo.appInfo;
        if (appInfo != null && appInfo.apkUrls != null && !appInfo.apkUrls.isEmpty()) {
            // The first entry is cast to ApkUrlInfo and its url is passed on even when null.
            downloadUrl = ((com.tapsdk.tapad.model.entities.ApkUrlInfo) adInfo.appInfo.apkUrls.get(0)).url;
        }
        if (instance.enabled) {
            try {
                instance.recordEvent("95cbc47a", new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType)
                        .put("package_name", packageName).put("download_url", downloadUrl).putAll(params).build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * errorCode is sent as error_code and errorMessage as error_message; a null message is passed on as is.
     */
    public static void reportDownloadError(int errorCode, AdFormat adType, com.tapsdk.tapad.model.entities.AdInfo adInfo, String errorMessage) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        java.util.HashMap params = buildBaseParams(adInfo);
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adInfo.trackBackData.requestId;
        String trackId = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        if (instance.enabled) {
            try {
                // error_code is boxed as an Integer. The report is still sent when the message is
                // null.
                instance.recordEvent("ebb3b947", new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType)
                        .put("package_name", packageName).put("error_code", Integer.valueOf(errorCode))
                        .put("error_message", errorMessage).putAll(params).build());
            } catch (Exception e) {
            }
        }
    }

    public static void reportDownloadPause(int progress, AdFormat adType, com.tapsdk.tapad.model.entities.AdInfo adInfo) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        java.util.HashMap params = buildBaseParams(adInfo);
        // The reason is always user_pause, whatever the caller. progress is the progress value at the
        // moment of pausing.
        params.put("pause_reason", "user_pause");
        // Boxed as an Integer and not filtered: a pause at 35 is sent as 35, while progress
        // reports drop values that are not multiples of 10.
        params.put("progress_when_paused", Integer.valueOf(progress));
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adInfo.trackBackData.requestId;
        String trackId = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        if (instance.enabled) {
            try {
                instance.recordEvent("ee00dc91", new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType)
                        .put("package_name", packageName).putAll(params).build());
            } catch (Exception e) {
            }
        }
    }

    public static void reportDownloadResume(AdFormat adType, com.tapsdk.tapad.model.entities.AdInfo adInfo, String resumeReason) {
        if (!hasTrackBackData(adInfo)) {
            return;
        }
        java.util.HashMap params = buildBaseParams(adInfo);
        // resumeReason goes into the map unchanged, null included.
        params.put("resume_reason", resumeReason);
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adInfo.trackBackData.requestId;
        String trackId = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        if (instance.enabled) {
            try {
                instance.recordEvent("e9250d84", new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType)
                        .put("package_name", packageName).putAll(params).build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * downloadSpeed is passed on as a Double with no change of unit. The percent filter below runs
     * before any map is built.
     */
    public static void reportDownloadProgress(com.tapsdk.tapad.model.entities.AdInfo adInfo, AdFormat adType, int progressPercent, long downloadedBytes, long totalBytes, double downloadSpeed) {
        // Only multiples of 10 are sent: 0, 10 through 100 pass and 15 is dropped. Negative
        // multiples such as -10 also pass, because -10 % 10 is 0.
        if (!hasTrackBackData(adInfo) || progressPercent % 10 != 0) {
            return;
        }

        java.util.HashMap params = buildBaseParams(adInfo);
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adInfo.trackBackData.requestId;
        String trackId = adInfo.trackId;
        String packageName = getPackageName(adInfo);
        if (instance.enabled) {
            try {
                // The byte counts go out as they come; no ratio is computed here, so a total_bytes
                // of 0 is simply sent as 0.
                instance.recordEvent("20057761", new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType)
                        .put("package_name", packageName).put("progress_percent", Integer.valueOf(progressPercent))
                        .put("downloaded_bytes", Long.valueOf(downloadedBytes)).put("total_bytes", Long.valueOf(totalBytes))
                        .put("download_speed", Double.valueOf(downloadSpeed)).putAll(params).build());
            } catch (Exception e) {
            }
        }
    }

    public static boolean hasTrackBackData(com.tapsdk.tapad.model.entities.AdInfo adInfo) {
        return adInfo != null && adInfo.trackBackData != null;
    }

    /**
     * Accepts a null adInfo; app_name then becomes "unknown" and media_id is left out.
     */
    public static java.util.HashMap buildBaseParams(com.tapsdk.tapad.model.entities.AdInfo adInfo) {
        // download_type is always apk in every download report.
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
        // Each missing level falls back to "unknown", so package_name is never null in download
        // reports.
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
            long apkSize = adInfo.appInfo.apkSize;
            if (apkSize > 0) {
                // Thresholds are 1024 cubed, squared and to the first power, and each divisor
                // matches its threshold; 2147483648 gives "2.0 GB".
                if (apkSize >= 1073741824) {
                    return String.format("%.1f GB", Double.valueOf(((double) apkSize) / 1.073741824E9d));
                } else if (apkSize >= 1048576) {
                    // 3145728 bytes gives "3.0 MB".
                    return String.format("%.1f MB", Double.valueOf(((double) apkSize) / 1048576.0d));
                } else if (apkSize >= 1024) {
                    // 1536 bytes gives "1.5 KB".
                    return String.format("%.1f KB", Double.valueOf(((double) apkSize) / 1024.0d));
                } else {
                    // Below 1024 the raw count is used with no decimals.
                    return apkSize + " B";
                }
            }
        }
        return "unknown";
    }

    /**
     * adTrackingData must be non-null; it is read outside the try. The trigger source is always
     * video_page here.
     */
    public static void reportInstallStart(AdTrackingData adTrackingData, AdFormat adType, String filePath, long fileSize, boolean targetAlreadyInstalled) {
        // Install keys are built from the tracking data, not from AdInfo, so they also carry
        // adn_bid_request_id and vids when present.
        java.util.HashMap params = buildApkParams(adTrackingData);
        params.put("install_type", "apk");
        params.put("file_path", filePath);
        params.put("file_size", Long.valueOf(fileSize));
        params.put("target_already_installed", Boolean.valueOf(targetAlreadyInstalled));
        params.put("install_trigger_source", "video_page");
        android.content.Context context = AppContextHolder.context;
        if (context != null) {
            // The state comes from InstallPermissionChecker and is reduced here to a single true
            // or false.
            int installPermissionState = InstallPermissionChecker.getInstallPermissionState(context);
            boolean canRequestInstalls = true;
            // Only permission results 1 and 2 count as able to request installs. The key is
            // omitted when there is no app context.
            if (installPermissionState != 1 && installPermissionState != 2) {
                canRequestInstalls = false;
            }
            params.put("can_request_package_installs", Boolean.valueOf(canRequestInstalls));
        }
        // The path entry needs a non-empty path and an app context; without either,
        // apk_install_path is absent.
        if (filePath != null && !filePath.isEmpty() && AppContextHolder.context != null) {
            // 记录安装包的绝对路径，与规范路径不同时一并记录
            String installPath;
            if (TextUtils.isEmpty(filePath)) {
                installPath = "empty";
            } else {
                try {
                    File file = new File(filePath);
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
                    installPath = filePath + " (error: " + e.getMessage() + ")";
                }
            }
            params.put("apk_install_path", installPath);
        }
        AdSdkCore instance = AdSdkCore.getInstance();
        // All three ids come straight from the tracking data, with no "unknown" fallback.
        String requestId = adTrackingData.requestId;
        String trackId = adTrackingData.trackId;
        String packageName = adTrackingData.packageName;
        if (instance.enabled) {
            try {
                instance.recordEvent("0be30a48", new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType)
                        .put("package_name", packageName).putAll(params).build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * installDuration is the install duration and installedPackage the installed package, which is also sent as package_name.
     * triggerSource is added only when it is non-empty.
     */
    public static void reportInstallSuccess(long installDuration, AdFormat adType, AdTrackingData adTrackingData, String installedPackage, String installMethod, String triggerSource, boolean targetAlreadyInstalled) {
        // Unlike the other install reports, this one adds no permission, path or file size keys.
        java.util.HashMap params = buildApkParams(adTrackingData);
        params.put("install_type", "apk");
        params.put("installed_package", installedPackage);
        params.put("target_already_installed", Boolean.valueOf(targetAlreadyInstalled));
        params.put("install_method", installMethod);
        // A null or empty trigger source leaves the key out rather than sending an empty value.
        if (triggerSource != null && !triggerSource.isEmpty()) {
            params.put("install_trigger_source", triggerSource);
        }
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adTrackingData.requestId;
        String trackId = adTrackingData.trackId;
        if (instance.enabled) {
            try {
                // package_name carries installedPackage here, not the package name in the tracking
                // data.
                instance.recordEvent("da428e08", new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType)
                        .put("package_name", installedPackage).put("install_duration", Long.valueOf(installDuration)).putAll(params).build());
            } catch (Exception e) {
            }
        }
    }

    public static void reportInstallError(AdTrackingData adTrackingData, AdFormat adType, int errorCode, String errorMessage, String failReason, String reportSource) {
        java.util.HashMap params = buildApkParams(adTrackingData);
        params.put("install_type", "apk");
        params.put("fail_reason", failReason);
        // An install error always reports target_already_installed as false, whatever the device
        // holds.
        params.put("target_already_installed", Boolean.FALSE);
        params.put("report_source", reportSource);
        // A size of zero or less is left out.
        if (adTrackingData.appSize > 0) {
            params.put("file_size", Long.valueOf(adTrackingData.appSize));
        }
        android.content.Context context = AppContextHolder.context;
        if (context != null) {
            // The rule matches the install start report: only states 1 and 2 give true.
            int installPermissionState = InstallPermissionChecker.getInstallPermissionState(context);
            boolean canRequestInstalls = true;
            if (installPermissionState != 1 && installPermissionState != 2) {
                canRequestInstalls = false;
            }
            params.put("can_request_package_installs", Boolean.valueOf(canRequestInstalls));
        }
        AdSdkCore instance = AdSdkCore.getInstance();
        String requestId = adTrackingData.requestId;
        String trackId = adTrackingData.trackId;
        String packageName = adTrackingData.packageName;
        if (instance.enabled) {
            try {
                instance.recordEvent("4031fd86", new ParamsBuilder().requestId(requestId).trackId(trackId).adType(adType)
                        .put("package_name", packageName).put("error_code", Integer.valueOf(errorCode))
                        .put("error_message", errorMessage).putAll(params).build());
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sends the same event as reportInstallSuccess without AdTrackingData or ad type, marked with
     * detection_source "restart". requestId and trackId become the request and track ids.
     */
    public static void reportInstallDetected(String requestId, String trackId, String installedPackage, long installDuration, String installMethod, String triggerSource) {
        // No base params are used, so app_name and media_id are absent.
        java.util.HashMap<String, Object> hashMap = new java.util.HashMap<>();
        hashMap.put("download_type", "apk");
        hashMap.put("install_type", "apk");
        hashMap.put("installed_package", installedPackage);
        hashMap.put("detection_source", "restart");
        hashMap.put("install_method", installMethod);
        if (triggerSource != null && !triggerSource.isEmpty()) {
            hashMap.put("install_trigger_source", triggerSource);
        }
        AdSdkCore instance = AdSdkCore.getInstance();
        if (instance.enabled) {
            try {
                // With no ad type to hand, adType is passed as null.
                instance.recordEvent("da428e08", new ParamsBuilder().requestId(requestId).trackId(trackId).adType(null)
                        .put("package_name", installedPackage).put("install_duration", Long.valueOf(installDuration)).putAll(hashMap).build());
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
        // A null appName becomes "unknown"; an empty one is kept as it is.
        hashMap.put("app_name", adTrackingData.appName != null ? adTrackingData.appName : "unknown");
        // As in buildBaseParams, a mediaId of zero or less is left out.
        String mediaId = adTrackingData.mediaId > 0 ? String.valueOf(adTrackingData.mediaId) : null;
        if (mediaId != null && !mediaId.isEmpty()) {
            hashMap.put("media_id", mediaId);
        }
        // backupRequestId is sent as adn_bid_request_id, and only when it is non-empty.
        if (adTrackingData.backupRequestId != null && !adTrackingData.backupRequestId.isEmpty()) {
            hashMap.put("adn_bid_request_id", adTrackingData.backupRequestId);
        }
        if (adTrackingData.videoIds != null && !adTrackingData.videoIds.isEmpty()) {
            hashMap.put("vids", adTrackingData.videoIds);
        }
        return hashMap;
    }
}
