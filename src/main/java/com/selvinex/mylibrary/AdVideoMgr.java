/*
 * Drives the GameUSDK ad plugin using the shared static AdVideoModel. The static initAd and
 * initData parse a JSON config into that model and ask YqPlatform to initialise ads. The instance
 * initAd starts the plugin with the model's adAppId. Every show or load path passes the model to
 * AdVideoTools.showVideo with either MODEL_LOAD or MODEL_PRELOAD, and a single
 * MyGameULoadAdListener per manager receives the results. Because the model is static, settings
 * applied by showAd or showV2Ad carry over into later calls.
 */
package com.selvinex.mylibrary;

import android.app.Activity;
import android.text.TextUtils;

import com.game.usdk.GameUSDK;
import com.game.usdk.model.GameUADConfig;
import com.selvinex.sdk.YqPlatform;
import com.selvinex.sdk.model.ReturnData;
import com.selvinex.sdk.utils.YqLog;

public class AdVideoMgr extends AdVideoImpl{
    /**
     * Passed to every load request from this manager, so its hasRewardedVideo flag reflects the
     * most recent plugin callback.
     */
    public MyGameULoadAdListener mGameULoadAdListener = new MyGameULoadAdListener();

    public AdVideoMgr(final Activity activity) {
        super(activity);
    }

    @Override
    public void initAd() {
        YqLog.d("===============initAd: " + sAdVideoModel.adAppId);
        //激活广告sdk
        GameUSDK.getInstance().getAdPlugin().initAd(activity, sAdVideoModel.adAppId, new MyGameUInitListener(this));
    }

    @Override
    public void initV2Ad(String initAdConfig) {
        initAd(initAdConfig);
    }

    @Override
    public void showAd(String adConfig) {
        // Merges adConfig into the existing model instead of replacing it, so keys absent from
        // adConfig keep their earlier values; invalid JSON leaves the model unchanged.
        sAdVideoModel = AdVideoModel.initJson(adConfig, sAdVideoModel);
        show37AdVideo(GameUADConfig.MODEL_LOAD);
    }

    @Override
    public void showV2Ad(String sdkAdCde) {
        try {
            // The argument may be a JSON config or a bare ad code. When it is not valid JSON, the
            // whole non-empty string becomes the ad code. Example: "abc123" fails to parse and
            // sets sdkAdCde to "abc123".
            AdVideoModel.json2object(sdkAdCde, sAdVideoModel);
        } catch (Exception e) {
            e.fillInStackTrace();
            if (!TextUtils.isEmpty(sdkAdCde)) {
                sAdVideoModel.sdkAdCde = sdkAdCde;
            }
        }
        YqLog.d("sAdVideoModel.sdkAdCde::" + sAdVideoModel.sdkAdCde);
        show37AdVideo(GameUADConfig.MODEL_LOAD);
    }

    @Override
    public void showAd() {
        show37AdVideo(GameUADConfig.MODEL_LOAD);
    }

    @Override
    public void loadVideo() {
        show37AdVideo(GameUADConfig.MODEL_PRELOAD);
    }

    @Override
    public boolean isVideoAvailable() {
        // True only between an onAdCached callback and the next show, complete or error callback.
        return mGameULoadAdListener.hasRewardedVideo;
    }

    /**
     * 37初始化SDK
     */
    public static void initAd(String initAdConfig) {
        initData(initAdConfig);
        YqPlatform.getInstance().initAd();
    }

    /**
     * 初始化广告数据
     */
    public static void initData(String initAdConfig) {
        YqLog.d(initAdConfig);
        // Unlike showAd, this builds a fresh model, so any key missing from the config, including
        // a userId merged into mediaExtra earlier, falls back to its default.
        sAdVideoModel = AdVideoModel.initJson(initAdConfig);
        ReturnData.setResultSuccess(69);
    }

    /**
     * 37加载广告
     */
    private void show37AdVideo(int playModel) {
        AdVideoTools.showVideo(activity, sAdVideoModel, playModel, mGameULoadAdListener);
    }

    
}
