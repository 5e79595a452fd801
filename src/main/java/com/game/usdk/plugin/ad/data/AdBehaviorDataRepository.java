/*
 * Builds one ad behavior report and posts it to the ad behavior report URL. reportAdBehaviorData
 * collects the app id, channel game id, user id and the ad config fields into a string map, then
 * adds device info, a Unix-seconds timestamp and an MD5 signature. The three network callbacks
 * only log, tagged with the event number. Nothing is retried and nothing is returned to the
 * caller, so a failed report leaves only a log line.
 */
package com.game.usdk.plugin.ad.data;

import android.content.Context;

import com.game.usdk.GameUSDK;
import com.game.usdk.UrlConfig;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.model.GameUDeviceInfo;
import com.game.usdk.plugin.ad.AdType;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;

import java.util.HashMap;

/**
 * 广告行为上报（事件见 AdBehaviorEvent）
 */
public final class AdBehaviorDataRepository {

    /**
     * Private constructor: the class is used only through its static method.
     */
    private AdBehaviorDataRepository() {
    }

    public static void reportAdBehaviorData(Context context, AdType adType, GameUADConfig config, int event, String ext) {
        GameUSDK sdk = GameUSDK.getInstance();
        // Milliseconds are cut down to whole seconds, e.g. 1234567 ms becomes "1234". The same
        // string goes into the time field and into the signature.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        HashMap<String, String> params = new HashMap<>();
        params.put("gid", sdk.getAppId());
        // A missing game channel sends an empty c_game_id instead of stopping the report.
        params.put("c_game_id", DataReportManager.getInstance().getGameChannel() == null ? "" : DataReportManager.getInstance().getGameChannel().c_game_id);
        // getGameUser() is dereferenced here with no check, so callers need a game user to be set
        // before reporting.
        params.put("uid", sdk.getGameUser().getUid());
        params.put("zone_id", String.valueOf(config.getZoneId()));
        params.put("scene_id", config.getSceneId());
        params.put("ad_type", adType.value);
        params.put("ad_code", config.getAdCde());
        params.put("behavior_id", config.getBehaviorId());
        params.put("event", String.valueOf(event));
        params.put("ext", ext);
        params.put("device_info", new GameUDeviceInfo(context).getDeviceInfo());
        params.put("time", time);
        // The signature covers only appId, event and time, joined to a fixed key string and hashed
        // with MD5; the other fields are not part of it. For example, event 3 at time "1234"
        // hashes appId + "3" + "1234" + key.
        params.put("sign", CommonUtils.getMd5EncryptionStr(sdk.getAppId() + event + time + "YOUR_SIGN_KEY"));
        new SDKNetworkApi(context, false).postRequest(UrlConfig.URL_AD_BEHAVIOR_REPORT, params, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LoggerU.i("[PLUGINS_AD] behavior report success, event:" + event);
            }

            @Override
            public void onError(int code, String msg, String data) {
                LoggerU.w("[PLUGINS_AD] behavior report error, event:" + event + ", msg:" + msg);
            }

            @Override
            public void onNetError(String errorMsg) {
                LoggerU.w("[PLUGINS_AD] behavior report net error, event:" + event + ", msg:" + errorMsg);
            }
        });
    }
}
