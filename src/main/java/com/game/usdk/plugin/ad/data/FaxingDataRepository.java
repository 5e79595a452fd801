/*
 * Fetches the media id, media key and ad id for an ad slot from the server and caches the result
 * in memory by slot code. getFaxingAdArgs answers from the cache when it can and otherwise calls
 * request. prepareFaxingAdArgs makes the same call with an empty slot code and no callback, which
 * caches the media parameters under "". Each request reports start, success or failure to
 * AppQualityManager through one shared extra map that holds the slot code and, on failure, the
 * message.
 */
package com.game.usdk.plugin.ad.data;

import android.app.Activity;
import android.content.Context;

import com.game.usdk.UrlConfig;
import com.game.usdk.manager.AppQualityEvent;
import com.game.usdk.manager.AppQualityManager;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.utils.CommonUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 发行广告参数：按广告位向服务端换取媒体 id、key 和广告 id，结果按广告位缓存
 */
public final class FaxingDataRepository {

    /**
     * Maps slot code to {mediaId, mediaKey, adId}. Entries are written from network callbacks and
     * never removed, so each slot is fetched at most once per process after a successful request.
     */
    private static final Map<String, String[]> ARGS = new HashMap<>();

    private FaxingDataRepository() {
    }

    public interface OnFaxingAdArgsCallback {
        void onSuccess(String adMediaId, String adKey, String adId);

        void onFail(int errorCode, String errorMsg);
    }

    /**
     * 预取媒体参数
     */
    public static void prepareFaxingAdArgs(Context context, String appId) {
        // An empty slot code lets a response with no ad_id still be cached, because the
        // empty-ad-id check applies only to non-empty codes.
        request(context, appId, "", null);
    }

    public static void getFaxingAdArgs(Activity activity, String appId, String adCde, OnFaxingAdArgsCallback callback) {
        // A cache hit answers at once on the caller's thread, with no network call and no quality
        // event.
        String[] cached = ARGS.get(adCde);
        if (cached != null) {
            callback.onSuccess(cached[0], cached[1], cached[2]);
            return;
        }
        request(activity, appId, adCde, callback);
    }

    private static void request(Context context, String appId, final String adCde, final OnFaxingAdArgsCallback callback) {
        final HashMap<String, String> extra = new HashMap<>();
        extra.put("exciteId", adCde);
        AppQualityManager.report(AppQualityEvent.AD_FAXING_GET_AD_ARGS_START, extra);
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, String> params = new HashMap<>();
        params.put("appid", appId);
        params.put("exciteId", adCde);
        params.put("time", time);
        // The signature covers appId and time only, not the slot code.
        params.put("sign", CommonUtils.getMd5EncryptionStr(appId + time + "YOUR_SIGN_KEY"));
        new SDKNetworkApi(context, false).postRequest(UrlConfig.URL_FAXING_AD_ARGS, params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // optString returns "" for a missing key, so absent fields become empty
                    // strings instead of throwing.
                    String[] args = {json.optString("media_id"), json.optString("media_key"), json.optString("ad_id")};
                    // A non-empty slot code with an empty ad_id counts as a failure and is not
                    // cached, so the next call asks the server again. For example, adCde "a1" with
                    // ad_id "" gives -301 "无广告配置。".
                    if (args[2].isEmpty() && !adCde.isEmpty()) {
                        AppQualityManager.report(AppQualityEvent.AD_FAXING_GET_AD_ARGS_SUCCESS_NO_CODE, extra);
                        fail(-301, "无广告配置。");
                        return;
                    }
                    ARGS.put(adCde, args);
                    AppQualityManager.report(AppQualityEvent.AD_FAXING_GET_AD_ARGS_SUCCESS, extra);
                    if (callback != null) {
                        callback.onSuccess(args[0], args[1], args[2]);
                    }
                } catch (Exception e) {
                    // Data that cannot be parsed as JSON also ends in -301.
                    fail(-301, "广告配置异常。");
                }
            }

            @Override
            public void onError(int code, String msg, String data) {
                fail(-301, msg);
            }

            @Override
            public void onNetError(String errorMsg) {
                // Code -302 marks network failures, while -301 covers server and configuration
                // errors.
                fail(-302, errorMsg);
            }

            // Shared failure path: it stores the message in extra, reports the failed event, and
            // notifies the callback when there is one. Prefetch calls have no callback.
            private void fail(int code, String msg) {
                extra.put("message", msg);
                AppQualityManager.report(AppQualityEvent.AD_FAXING_GET_AD_ARGS_FAILED, extra);
                if (callback != null) {
                    callback.onFail(code, msg);
                }
            }
        });
    }
}
