/*
 * Carries one ad's request and track ids, app details and install monitoring URLs for tracking.
 * The object is built either from a live AdInfo or restored from a cached JSON snapshot.
 * fromAdInfo normalizes values: a duplicate backup id and "[]" video ids become null, and a
 * missing package becomes "". toJson writes the non-empty fields under short keys, and fromJson
 * reads them back, rejecting any snapshot without a package name. Dynamic headers are never
 * serialized, so fromJson takes them as arguments. All fields are final and set once in the
 * constructor.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.AppInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.model.entities.InteractionInfo;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 广告跟踪数据传输对象
 */
public final class AdTrackingData {

    /**
     * These short JSON keys are shared by toJson and fromJson. Changing one means snapshots stored
     * under the old key no longer read back that field.
     */
    private static final String FIELD_REQUEST_ID = "rid";
    private static final String FIELD_BACKUP_REQUEST_ID = "brid";
    private static final String FIELD_TRACK_ID = "tid";
    private static final String FIELD_VIDEO_IDS = "vids";
    private static final String FIELD_PACKAGE = "pkg";
    private static final String FIELD_APP_NAME = "an";
    private static final String FIELD_DEEP_LINK = "dp";
    private static final String FIELD_APP_SIZE = "as";
    private static final String FIELD_MEDIA_ID = "mid";
    private static final String FIELD_AD_TYPE = "adt";
    private static final String FIELD_INSTALL_START_URLS = "isu";
    private static final String FIELD_INSTALLED_URLS = "idu";

    public final String requestId;
    public final String backupRequestId;
    public final String trackId;
    public final String videoIds;
    public final String packageName;
    public final String appName;
    public final String deepLink;
    public final long appSize;
    public final long mediaId;
    public final AdFormat adType;
    public final List<String> installStartUrls;
    public final List<String> installedUrls;
    public final List<DynamicHeader> installStartHeaders;
    public final List<DynamicHeader> installedHeaders;

    /**
     * 创建跟踪数据（完整版本）
     */
    public AdTrackingData(
            String requestId, String backupRequestId, String trackId,
            String videoIds, String packageName, String appName,
            String deepLink, long appSize,
            long mediaId, AdFormat adType,
            List<String> installStartUrls, List<String> installedUrls,
            List<DynamicHeader> installStartHeaders, List<DynamicHeader> installedHeaders) {
        // Values are stored as given, with no checks or defaults, so callers pass null or 0 for
        // absent data.
        this.requestId = requestId;
        this.backupRequestId = backupRequestId;
        this.trackId = trackId;
        this.videoIds = videoIds;
        this.packageName = packageName;
        this.appName = appName;
        this.deepLink = deepLink;
        this.appSize = appSize;
        this.mediaId = mediaId;
        this.adType = adType;
        this.installStartUrls = installStartUrls;
        this.installedUrls = installedUrls;
        this.installStartHeaders = installStartHeaders;
        this.installedHeaders = installedHeaders;
    }

    /**
     * 从广告数据创建追踪对象
     *
     * @param adInfo 广告信息
     * @param adType 广告类型
     * @return 追踪对象实例
     */
    public static AdTrackingData fromAdInfo(AdInfo adInfo, AdFormat adType) {
        String rid = adInfo.getOriginLoadRequestId();
        TrackBackData requestContext = adInfo.trackBackData;
        String brid = requestContext == null ? null : requestContext.requestId;
        // For example, rid "r1" with a trackBackData requestId of "r1" gives brid null, while "r2"
        // is kept; a null rid keeps any brid.
        if (rid != null && rid.equals(brid)) {
            brid = null; // 避免与 rid 重复
        }

        String vids = adInfo.getExperimentRequestContext().params.vids;
        // Only the literal empty-array text "[]" counts as no video ids here. Other text is kept
        // without validation, unlike fromJson, which routes stored ids through joinVideoIds.
        if ("[]".equals(vids)) {
            vids = null;
        }

        AppInfo appInfo = adInfo.appInfo;
        // A missing package becomes "" rather than null. toJson can then still write the required
        // key, but fromJson rejects that snapshot and returns null.
        String packageName = (appInfo != null && appInfo.packageName != null) ? appInfo.packageName : "";
        String appName = appInfo != null ? appInfo.appName : null;
        InteractionInfo btnInteractionInfo = adInfo.btnInteractionInfo;
        String deepLink = btnInteractionInfo != null ? btnInteractionInfo.deepLink : null;
        // Without AppInfo the size is 0, which toJson then leaves out.
        long appSize = appInfo != null ? appInfo.apkSize : 0;
        List<String> installStartUrls = adInfo.installStartMonitorUrls;
        List<String> installedUrls = adInfo.installedMonitorUrls;
        List<DynamicHeader> installStartHeaders = adInfo.getInstallStartMonitorHeaderListWrapper();
        List<DynamicHeader> installedHeaders = adInfo.getInstalledMonitorHeaderListWrapper();

        return new AdTrackingData(rid, brid, adInfo.trackId, vids, packageName, appName, deepLink, appSize,
                adInfo.mediaId, adType, installStartUrls, installedUrls, installStartHeaders, installedHeaders);
    }

    /**
     * 从 JSON 恢复
     *
     * @param json                存储的字段快照
     * @param installStartHeaders 安装启动动态 Header
     * @param installedHeaders    安装完成动态 Header
     * @return 恢复的对象；包名为空或解析失败时返回 null
     */
    public static AdTrackingData fromJson(JSONObject json,
                                          ArrayList<DynamicHeader> installStartHeaders,
                                          ArrayList<DynamicHeader> installedHeaders) {
        try {
            String packageName = json.optString(FIELD_PACKAGE, "");
            // The package name is the only required key; if it is absent or empty, the restore
            // returns null before any other field is read.
            if (packageName.isEmpty()) {
                return null;
            }

            // Using null as the fallback keeps absent keys null rather than "", matching toJson,
            // which leaves out null fields.
            String requestId = json.optString(FIELD_REQUEST_ID, null);
            String backupRequestId = json.optString(FIELD_BACKUP_REQUEST_ID, null);
            String trackId = json.optString(FIELD_TRACK_ID, null);
            // Stored video ids are validated again; an array that fails any limit of joinVideoIds
            // restores as null.
            String videoIds = joinVideoIds(json.optJSONArray(FIELD_VIDEO_IDS));
            String appName = json.optString(FIELD_APP_NAME, null);
            String deepLink = json.optString(FIELD_DEEP_LINK, null);
            long appSize = json.optLong(FIELD_APP_SIZE, 0);
            long mediaId = json.optLong(FIELD_MEDIA_ID, 0);
            String adTypeStr = json.optString(FIELD_AD_TYPE, null);
            AdFormat adType = null;
            // An unknown enum name leaves adType null instead of failing the whole restore; toJson
            // writes the name with adType.name().
            if (adTypeStr != null) {
                try {
                    adType = AdFormat.valueOf(adTypeStr);
                } catch (IllegalArgumentException ignored) {
                    // 忽略无法识别的类型
                }
            }

            List<String> installStartUrls = null;
            JSONArray startUrlsArr = json.optJSONArray(FIELD_INSTALL_START_URLS);
            // Elements for which optString yields null are skipped. A list left empty becomes
            // null, so an absent key, an empty array and an array with no usable strings all
            // restore as null.
            if (startUrlsArr != null && startUrlsArr.length() != 0) {
                installStartUrls = new ArrayList<>(startUrlsArr.length());
                for (int i = 0; i < startUrlsArr.length(); i++) {
                    String url = startUrlsArr.optString(i, null);
                    if (url != null) {
                        installStartUrls.add(url);
                    }
                }
                if (installStartUrls.isEmpty()) {
                    installStartUrls = null;
                }
            }
            List<String> installedUrls = null;
            JSONArray installedUrlsArr = json.optJSONArray(FIELD_INSTALLED_URLS);
            // Handled the same way as the start URLs above.
            if (installedUrlsArr != null && installedUrlsArr.length() != 0) {
                installedUrls = new ArrayList<>(installedUrlsArr.length());
                for (int i = 0; i < installedUrlsArr.length(); i++) {
                    String url = installedUrlsArr.optString(i, null);
                    if (url != null) {
                        installedUrls.add(url);
                    }
                }
                if (installedUrls.isEmpty()) {
                    installedUrls = null;
                }
            }

            // The header lists come from the caller, because toJson never writes them.
            return new AdTrackingData(
                    requestId,
                    backupRequestId,
                    trackId,
                    videoIds,
                    packageName,
                    appName,
                    deepLink,
                    appSize,
                    mediaId,
                    adType,
                    installStartUrls,
                    installedUrls,
                    installStartHeaders,
                    installedHeaders
            );
        } catch (Exception e) {

            // Any exception during parsing also yields null, the same result as a missing package.
            return null;
        }
    }

    /**
     * 校验 vids：非空 JSONArray、<= 32 元素、每个 String trim 后非空且 <= 512 字符、
     * 整体序列化 <= 2048 字节。任一失败返回 null（视为无 vids）。
     */
    public static String joinVideoIds(JSONArray arr) {
        // For example, ["  a ", "b"] passes and returns ["a","b"], while ["a", 5] returns null
        // because 5 is not a String. An array of 33 elements returns null before any element is
        // checked.
        if (arr == null || arr.length() == 0 || arr.length() > 32) {
            return null;
        }
        JSONArray validated = new JSONArray();
        for (int i = 0; i < arr.length(); i++) {
            Object original = arr.opt(i);
            if (!(original instanceof String)) {
                return null;
            }
            String id = ((String) original).trim();
            // The 512 limit counts UTF-16 chars after trimming, while the 2048 limit below counts
            // the UTF-8 bytes of the whole array text. Ids with multi-byte characters can
            // therefore pass this check and still fail that one.
            if (id.isEmpty() || id.length() > 512) {
                return null;
            }
            validated.put(id);
        }
        // The result is JSON array text of the trimmed ids, the same form that toJson parses back
        // into an array.
        String s = validated.toString();
        if (s.getBytes(StandardCharsets.UTF_8).length > 2048) {
            return null;
        }
        return s;
    }

    /**
     * 序列化为 JSON（用于缓存存储）。动态 Header 不写入。
     */
    public JSONObject toJson() {
        // Keys for null, zero or empty values are left out, so the defaults in fromJson (null, 0
        // and null lists) restore them.
        JSONObject json = new JSONObject();
        try {
            if (requestId != null) json.put(FIELD_REQUEST_ID, requestId);
            if (backupRequestId != null) json.put(FIELD_BACKUP_REQUEST_ID, backupRequestId);
            if (trackId != null) json.put(FIELD_TRACK_ID, trackId);
            // videoIds must be JSON array text. It is written as an array, which fromJson passes
            // back through joinVideoIds. Text that does not parse as an array is left out.
            if (videoIds != null) {
                try {
                    json.put(FIELD_VIDEO_IDS, new JSONArray(videoIds));
                } catch (Exception ignored) {
                    // 无法解析的 vids 不写入
                }
            }
            // PACKAGE 必选（fromJson 校验非空）：无条件写入
            json.put(FIELD_PACKAGE, packageName);
            if (appName != null) json.put(FIELD_APP_NAME, appName);
            if (deepLink != null) json.put(FIELD_DEEP_LINK, deepLink);
            // Only positive sizes and ids are written. A value of 0 or below is left out and comes
            // back from fromJson as 0; for example, a mediaId of -5 restores as 0.
            if (appSize > 0) json.put(FIELD_APP_SIZE, appSize);
            if (mediaId > 0) json.put(FIELD_MEDIA_ID, mediaId);
            // Stored by enum name, which fromJson maps back with AdFormat.valueOf.
            if (adType != null) json.put(FIELD_AD_TYPE, adType.name());
            // Empty lists are left out, matching fromJson, which restores them as null.
            if (installStartUrls != null && !installStartUrls.isEmpty()) {
                json.put(FIELD_INSTALL_START_URLS, new JSONArray(installStartUrls));
            }
            if (installedUrls != null && !installedUrls.isEmpty()) {
                json.put(FIELD_INSTALLED_URLS, new JSONArray(installedUrls));
            }
        } catch (Exception ignored) {
            // 序列化异常时返回已写入的部分
        }
        return json;
    }
}
