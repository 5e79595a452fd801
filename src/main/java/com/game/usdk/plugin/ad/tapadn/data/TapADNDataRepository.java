/*
 * Fetches TapADN media parameters and per-exciteId ad slot ids from the game server, and keeps
 * them in static caches so that repeated calls skip the network. Both public methods check their
 * cache first and, on a hit, call the callback right away on the calling thread. On a miss they
 * post a form map through SDKNetworkApi, parse the returned JSON data, store the trimmed fields
 * and then call onSuccess. Parse failures, server errors and network errors all end in onFail with
 * a ready-made message and leave the cache untouched, so the next call sends a new request.
 */
package com.game.usdk.plugin.ad.tapadn.data;

import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.galrotor.base.common.util.EncryptionUtils;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TapADN 数据仓库：负责请求 TapADN 广告平台的初始化参数和广告位参数，并缓存请求结果。
 */
public final class TapADNDataRepository {

    private static final String TAG = "[PLUGINS_AD][TapADN]";

    /**
     * URL：获取 TapADN 广告平台初始化参数。
     */
    private static final String URL_INIT_PARAMS = "https://gameapi.example/index.php?c=app-ad&a=tap";

    /**
     * URL：获取 TapADN 广告位参数。
     */
    private static final String URL_AD_PARAMS = "https://gameapi.example/index.php?c=app-ad&a=tap_info";

    /**
     * 缓存：TapADN 广告平台初始化参数。
     */
    private static volatile InitParams cachedInitParams;

    /**
     * 缓存：TapADN 广告业务参数。
     *
     * <p>key：exciteId。</p>
     *
     * <p>value：广告业务参数。</p>
     */
    private static final ConcurrentHashMap<String, AdParams> cachedAdParams = new ConcurrentHashMap<>();

    /**
     * 获取 TapADN 广告平台初始化参数。
     *
     * @param appId    应用 ID
     * @param callback 初始化参数回调
     */
    public static void getInitParams(String appId, OnInitParamsCallback callback) {
        // The cache holds one set of values whatever the appId, and only this class can write it.
        // After the first successful response, every later call gets those same values without a
        // request, even one with a different appId.
        if (cachedInitParams != null) {
            LoggerU.d(TAG + " getInitParams hit cache, mediaId=" + cachedInitParams.mediaId);
            callback.onSuccess(cachedInitParams.mediaId, cachedInitParams.mediaName, cachedInitParams.mediaKey);
            return;
        }

        // Unix time in whole seconds as a decimal string: for example, 1234567890123 ms becomes
        // "1234567890". The same string goes into both digests and into the request.
        String time = String.valueOf(System.currentTimeMillis() / 1000L);
        // The sign is chained: key is the MD5 of appId+time, and sign is the MD5 of
        // appId+time+key, so the sign depends only on appId and time. The key itself is never
        // posted.
        String key = EncryptionUtils.md5Encryption(appId + time);
        String sign = EncryptionUtils.md5Encryption(appId + time + key);

        // Only appid, time and sign are posted.
        HashMap<String, String> reqMap = new HashMap<>();
        reqMap.put("appid", appId);
        reqMap.put("time", time);
        reqMap.put("sign", sign);

        LoggerU.d(TAG + " getInitParams, appId=" + appId);
        new SDKNetworkApi(null, false).postRequest(URL_INIT_PARAMS, reqMap, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int baseCode, String retMessage, String retData) {
                LoggerU.d(TAG + " getInitParams result received");
                try {
                    // optString yields an empty string for a missing field, so a response that
                    // lacks media_id and the others still succeeds and caches empty values. Only
                    // malformed JSON reaches the catch.
                    JSONObject data = new JSONObject(retData);
                    String mediaId = data.optString("media_id").trim();
                    String mediaName = data.optString("media_name").trim();
                    String mediaKey = data.optString("media_key").trim();
                    // The cache is written before the callback runs, so code inside onSuccess that
                    // calls getInitParams again gets the cached values.
                    cachedInitParams = new InitParams(mediaId, mediaName, mediaKey);

                    LoggerU.d(TAG + " getInitParams success, mediaId=" + mediaId + ", mediaName=" + mediaName);
                    callback.onSuccess(mediaId, mediaName, mediaKey);
                } catch (JSONException e) {
                    LoggerU.e(TAG + " getInitParams parse error.", e);
                    callback.onFail("获取 TapADN 初始化参数解析失败：" + e.getMessage());
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg, String retData) {
                LoggerU.d(TAG + " getInitParams error, code=" + errorCode + ", message=" + errorMsg);
                // Neither error path writes the cache.
                callback.onFail("获取 TapADN 初始化参数失败：" + errorMsg);
            }

            @Override
            public void onNetError(String errorMsg) {
                LoggerU.d(TAG + " getInitParams net error: " + errorMsg);
                callback.onFail("获取 TapADN 初始化参数网络错误：" + errorMsg);
            }
        });
    }

    /**
     * 获取 TapADN 广告业务参数。
     *
     * @param exciteId 激励 ID
     * @param callback 广告业务参数回调
     */
    public static void getAdParams(String exciteId, OnAdParamsCallback callback) {
        // ConcurrentHashMap rejects null keys, so exciteId must be non-null. Each exciteId gets
        // its own entry.
        AdParams cached = cachedAdParams.get(exciteId);
        if (cached != null) {
            LoggerU.d(TAG + " getAdParams hit cache, exciteId=" + exciteId);
            callback.onSuccess(cached.rewardId, cached.interstitialId);
            return;
        }

        HashMap<String, String> reqMap = new HashMap<>();
        // Unlike the init request, this one carries no time or signature, only exciteId and the
        // fixed os value.
        reqMap.put("exciteId", exciteId);
        reqMap.put("os", "android");

        LoggerU.d(TAG + " getAdParams, exciteId=" + exciteId);
        new SDKNetworkApi(null, false).postRequest(URL_AD_PARAMS, reqMap, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int baseCode, String retMessage, String retData) {
                LoggerU.d(TAG + " getAdParams result: " + retData);
                try {
                    JSONObject data = new JSONObject(retData);
                    String rewardId = data.optString("reward_id").trim();
                    String interstitialId = data.optString("interstitial_id").trim();
                    // Two calls for the same uncached exciteId made before either response arrives
                    // each send a request. Whichever response is parsed last replaces the entry.
                    cachedAdParams.put(exciteId, new AdParams(rewardId, interstitialId));

                    callback.onSuccess(rewardId, interstitialId);
                } catch (JSONException e) {
                    LoggerU.e(TAG + " getAdParams parse error.", e);
                    callback.onFail("获取 TapADN 广告位参数解析失败：" + e.getMessage());
                }
            }

            @Override
            public void onError(int baseCode, String retMessage, String retData) {
                LoggerU.d(TAG + " getAdParams error, code=" + baseCode + ", message=" + retMessage);
                callback.onFail("获取 TapADN 广告位参数失败：" + retMessage);
            }

            @Override
            public void onNetError(String exceptionMsg) {
                LoggerU.d(TAG + " getAdParams net error: " + exceptionMsg);
                callback.onFail("获取 TapADN 广告位参数网络错误：" + exceptionMsg);
            }
        });
    }

    /**
     * TapADN 广告平台初始化参数。
     */
    private static class InitParams {
        final String mediaId;

        final String mediaName;

        final String mediaKey;

        InitParams(String mediaId, String mediaName, String mediaKey) {
            this.mediaId = mediaId;
            this.mediaName = mediaName;
            this.mediaKey = mediaKey;
        }
    }

    /**
     * TapADN 广告业务参数
     */
    private static class AdParams {
        final String rewardId;

        final String interstitialId;

        AdParams(String rewardId, String interstitialId) {
            this.rewardId = rewardId;
            this.interstitialId = interstitialId;
        }
    }

    /**
     * TapADN 广告平台初始化参数回调。
     */
    public interface OnInitParamsCallback {
        /**
         * Called either straight from the cache or from the network callback. Each value is
         * trimmed and may be empty when the server omitted it.
         */
        void onSuccess(String mediaId, String mediaName, String mediaKey);

        void onFail(String errorMsg);
    }

    /**
     * TapADN 广告业务参数回调。
     */
    public interface OnAdParamsCallback {
        /**
         * Same contract as the init callback: the values are trimmed and possibly empty, and
         * onFail receives a message string rather than a code.
         */
        void onSuccess(String rewardId, String interstitialId);

        void onFail(String errorMsg);
    }
}
