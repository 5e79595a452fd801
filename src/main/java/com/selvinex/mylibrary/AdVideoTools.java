/*
 * Turns an AdVideoModel into a GameUADConfig and asks the GameUSDK ad plugin to load an ad with
 * it, handing over the caller's listener for the outcome. The play model chooses between loading
 * for display and preloading, and horizontal is always false.
 */
package com.selvinex.mylibrary;

import android.app.Activity;

import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;
import com.selvinex.sdk.utils.YqLog;

public class AdVideoTools {
    /**
     * 加载广告
     */
    public static void showVideo(Activity activity, AdVideoModel sAdVideoModel, int playModel, GameULoadAdListener listener) {
        YqLog.d("===============showVideo: " + sAdVideoModel.sdkAdCde);
        GameUADConfig config = new GameUADConfig.Builder()
                .setZoneId(getServerId(sAdVideoModel))
                .setSceneId(sAdVideoModel.sceneId)
                .setAdCde(sAdVideoModel.sdkAdCde)
                .setAdPlayModel(playModel)
                .setAutoPlayCachedAd(sAdVideoModel.isAutoPlayCachedAd)
                .setHorizontal(false)
                .setMediaExtra(sAdVideoModel.mediaExtra)
                .build();
        GameUSDK.getInstance().getAdPlugin().loadAd(activity, config, listener);
    }


    /**
     * 获取serverid
     */
    private static int getServerId(AdVideoModel sAdVideoModel) {
        try {
            // Returns -1 when serverId is null, empty or not an integer. Example: "" and "s1" give
            // -1, while "12" gives 12.
            return Integer.parseInt(sAdVideoModel.serverId);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return -1;
    }

}
