/*
 * Looks up, for a reward ad placement id, the matching pair of reward and interstitial placement
 * ids. It checks an in-memory map first and otherwise posts app, channel and attribution details
 * to a server. Every outcome is reported to AppQualityManager and ends in either onAdConfig or
 * onNoAdConfig on the caller's OnGetAdConfigCallback. The single instance is created through a
 * holder class.
 */
package com.game.usdk.plugin.ad;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.manager.AppQualityEvent;
import com.game.usdk.manager.AppQualityManager;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.xutils.ChannelUtil;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.LocalUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取激励广告和插屏广告的 ID
 */
public final class AdManager {

    /**
     * Keyed by the reward id the caller asked for. A present key with a null value records a
     * response that could not be parsed, so later lookups answer onNoAdConfig without a new
     * request. Server or network errors store nothing, so those ids are requested again.
     */
    private final Map<String, AdConfig> adConfigs = new HashMap<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return Holder.instance;
    }

    public void getAdConfig(final Context context, final String rewardAdPlacementId, final OnGetAdConfigCallback callback) {
        // containsKey, not get, separates never-requested ids from ids whose cached result is
        // null. Example: after a first call with id A gets back {"excite_id":"A","screen_id":"B"},
        // the next call with A finds AdConfig(A, B) here and calls back at once.
        if (adConfigs.containsKey(rewardAdPlacementId)) {
            final HashMap<String, String> extra = new HashMap<>();
            extra.put("rewardAdPlacementId", rewardAdPlacementId);
            final AdConfig adConfig = adConfigs.get(rewardAdPlacementId);
            if (adConfig != null) {
                extra.put("message", "has ad config.");
                extra.put("result rewardAdPlacementId", adConfig.rewardAdPlacementId);
                extra.put("result interstitialAdPlacementId", adConfig.interstitialAdPlacementId);
                AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_SUCCESS, extra);
                callback.onAdConfig(adConfig);
            } else {
                extra.put("message", "no ad config.");
                // A cached miss is reported under the success event, the same way as a fresh
                // response that yielded no config.
                AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_SUCCESS, extra);
                callback.onNoAdConfig();
            }
        } else {
            requestAdConfig(context, rewardAdPlacementId, callback);
        }
    }

    private void requestAdConfig(final Context context, final String rewardAdPlacementId, final OnGetAdConfigCallback callback) {
        final HashMap<String, String> reqMap = new HashMap<>();
        // The request names the placement exciteId, while the response is read from excite_id and
        // screen_id.
        reqMap.put("exciteId", rewardAdPlacementId);
        reqMap.put("packageName", context.getPackageName());
        reqMap.put("versionCode", LocalUtil.getPackageVersion(context));
        reqMap.put("versionName", LocalUtil.getPackageVersionName(context));
        reqMap.put("gameId", GameUSDK.getInstance().getAppId());
        reqMap.put("pid", GameUSDK.getInstance().getPlatformId());
        reqMap.put("channel", ChannelUtil.getChannel(context));
        reqMap.put("sdkVersion", "3.19.14");
        // Attribution fields come from DataReportManager's game channel object. If that object is
        // null, the lookup throws here before any request is sent.
        reqMap.put("c_game_id", DataReportManager.getInstance().getGameChannel().c_game_id);
        reqMap.put("fx_c_game_id", DataReportManager.getInstance().getGameChannel().fx_c_game_id);
        reqMap.put("referer", DataReportManager.getInstance().getGameChannel().referer);
        reqMap.put("referParams", DataReportManager.getInstance().getGameChannel().referer_param);
        reqMap.put("adParams", DataReportManager.getInstance().getGameChannel().ad_param);

        // One extra map per request, captured by the callback and filled with outcome details
        // before reporting.
        final HashMap<String, String> extra = new HashMap<>();
        extra.put("rewardAdPlacementId", rewardAdPlacementId);
        SDKNetworkCallback networkCallback = new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String message, String result) {
                LoggerU.d("result:" + result);
                AdConfig adConfig = null;
                try {
                    // optString does not fail on a missing key, so any body that parses as a JSON
                    // object produces an AdConfig; only a parse failure leaves adConfig null.
                    JSONObject jsonObject = new JSONObject(result);
                    String parsedRewardAdPlacementId = jsonObject.optString("excite_id");
                    String interstitialAdPlacementId = jsonObject.optString("screen_id");
                    LoggerU.w("has interstitial ad.");
                    adConfig = new AdConfig(parsedRewardAdPlacementId, interstitialAdPlacementId);
                } catch (JSONException e) {
                    LoggerU.e("parse ad config failed, errorMessage: " + e.getMessage());
                    LoggerU.w("no mix ad.");
                }
                // Stored before the callback, so a lookup made from inside onAdConfig or
                // onNoAdConfig already sees the cached result.
                adConfigs.put(rewardAdPlacementId, adConfig);
                if (adConfig != null) {
                    extra.put("message", "has ad config.");
                    extra.put("result rewardAdPlacementId", adConfig.rewardAdPlacementId);
                    extra.put("result interstitialAdPlacementId", adConfig.interstitialAdPlacementId);
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_SUCCESS, extra);
                    callback.onAdConfig(adConfig);
                } else {
                    extra.put("message", "no ad config.");
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_SUCCESS, extra);
                    callback.onNoAdConfig();
                }
            }

            @Override
            public void onError(int code, String message, String result) {
                LoggerU.d("code:" + code + ", message:" + message);
                extra.put("errorCode", code + "");
                extra.put("errorMessage", message);
                extra.put("errorResult", result);
                AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_FAILED, extra);
                // Reported as a failure event, but callers see the same onNoAdConfig as for a
                // parse failure.
                callback.onNoAdConfig();
            }

            @Override
            public void onNetError(String errorMsg) {
                LoggerU.d("net error:" + errorMsg);
                extra.put("message", "网络错误。");
                extra.put("errorMessage", errorMsg);
                AppQualityManager.report(AppQualityEvent.AD_LOAD_TOBID_GET_AD_CONFIG_FAILED, extra);
                callback.onNoAdConfig();
            }
        };
        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(null, false);
        sdkNetworkApi.postRequest("https://gameapi.example/index.php?c=app-pakageinfo&a=ad", reqMap, networkCallback);
    }

    private static final class Holder {

        /**
         * Created when Holder is first loaded, on the first getInstance call; class initialization
         * makes this thread-safe without locking.
         */
        private static final AdManager instance = new AdManager();
    }
}
