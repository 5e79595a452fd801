/*
 * Lets callers use the ad SDK without failing when it is absent. A static probe records whether
 * the SDK's entry class can be loaded, and init then builds the real AdPlatform implementation by
 * reflection and forwards to it. loadAd and setPersonalizedAd delegate only after the probe passed
 * and init produced an instance, so init must run first. Otherwise loadAd reports a failure event
 * and calls onAdError with -1, and setPersonalizedAd does nothing. Quality events are reported at
 * the start and on each failure, split by whether the config is a preload or a play request.
 */
package com.game.usdk.plugin.ad.toutiao;

import android.app.Activity;
import android.content.Context;

import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.manager.AppQualityEvent;
import com.game.usdk.manager.AppQualityManager;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.plugin.ad.AdPlatform;

import java.util.HashMap;
import java.util.Map;

/**
 * ******************************************************
 * 穿山甲广告 外部类。
 */
public final class TTAd implements AdPlatform {

    /**
     * The implementation is created by name instead of referenced directly, so nothing in this
     * class links to it at compile time.
     */
    private static final String TT_AD_CLASS_NAME = "com.game.usdk.plugin.ad.toutiao.RealTTAd";
    /**
     * Stays null until init constructs the delegate; loadAd and setPersonalizedAd treat null as
     * not initialized.
     */
    private AdPlatform realTTAd;
    private static boolean ttAdSdkExisted;

    static {
        // Runs once when the class is initialized; catching Throwable also covers linkage errors
        // such as NoClassDefFoundError, leaving the flag false.
        try {
            Class.forName("com.bytedance.sdk.openadsdk.TTAdSdk");
            ttAdSdkExisted = true;
        } catch (Throwable err) {
            ttAdSdkExisted = false;
            err.printStackTrace();
        }
    }

    /***
     * 穿山甲广告是否存在。
     */
    public static boolean isTtAdSdkExisted() {
        return ttAdSdkExisted;
    }

    @Override
    public void init(Context context, String appAdId, GameUInitListener initAdListener) {
        // Reused for both reports, so each failure report carries appId plus a message entry.
        Map<String, String> map = new HashMap<>();
        map.put("appId", appAdId);
        AppQualityManager.report(AppQualityEvent.AD_INIT_CSJ_START, map);
        //检查是否导入穿山甲广告
        if (!ttAdSdkExisted) {
            map.put("message", "找不到广告实体 class。");
            AppQualityManager.report(AppQualityEvent.AD_INIT_CSJ_FAILED, map);
            initAdListener.initFail(-1, "找不到广告实体class，请检查是否导入了广告必须的jar包。");
            return;
        }
        //广告初始化
        try {
            // Needs an accessible no-argument constructor; any reflective failure, or an Exception
            // thrown by the delegate's init, lands in the catch below.
            realTTAd = (AdPlatform) Class.forName(TT_AD_CLASS_NAME).getDeclaredConstructor().newInstance();
            realTTAd.init(context, appAdId, initAdListener);
        } catch (Exception e) {
            // If construction succeeded but the delegate's init threw, realTTAd stays assigned, so
            // later loadAd calls still reach it.
            map.put("message", "初始化广告插件失败。");
            AppQualityManager.report(AppQualityEvent.AD_INIT_CSJ_FAILED, map);
            initAdListener.initFail(-1, "初始化广告插件失败。");
            e.printStackTrace();
        }
    }

    @Override
    public void loadAd(Activity activity, GameUADConfig gameUADConfig, GameULoadAdListener loadAdListener) {
        // The config map goes only with the start events; the failure events below send a plain
        // message string instead.
        Map<String, String> map = gameUADConfig.toMap();
        //上报
        if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {//加载广告
            AppQualityManager.report(AppQualityEvent.AD_LOAD_CSJ_START, map);
        } else {//播放广告
            AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_START, map);
        }
        //检查广告
        if (!ttAdSdkExisted) {
            if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                AppQualityManager.report(AppQualityEvent.AD_LOAD_CSJ_FAILED, "找不到广告实体 class。");
            } else {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_FAILED, "找不到广告实体 class。");
            }
            loadAdListener.onAdError(-1, "找不到广告实体class，请检查是否导入了广告必须的jar包。");
            return;
        }
        //广告被初始化对象
        if (realTTAd == null) {
            if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                AppQualityManager.report(AppQualityEvent.AD_LOAD_CSJ_FAILED, "广告 class 未实例化。");
            } else {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_FAILED, "广告 class 未实例化。");
            }
            loadAdListener.onAdError(-1, "广告class未实例化。");
            return;
        }
        //加载广告
        realTTAd.loadAd(activity, gameUADConfig, loadAdListener);
    }

    @Override
    public void setPersonalizedAd(boolean isPersonalizedAd) {
        // The call is dropped before a successful init, and the value is not stored for a later
        // init.
        if (!ttAdSdkExisted) return;
        if (realTTAd == null) return;
        realTTAd.setPersonalizedAd(isPersonalizedAd);
    }
}
