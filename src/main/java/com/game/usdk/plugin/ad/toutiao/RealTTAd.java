/*
 * Loads and shows rewarded video ads through TTAdSdk as an AdPlatform. init configures and starts
 * the SDK, passing the personalization setting from Sqad as a JSON data string, and reports the
 * outcome as quality events. loadAd builds an AdSlot and requests a rewarded video. Depending on
 * preload mode and isAutoPlayCachedAd, one of the SDK's load callbacks either stores the ad and
 * signals onAdCached, or attaches the interaction listener through setAdListener and shows the ad
 * at once through realLoadAd. All loads share the lazily created mTTAdNative and the single
 * mttRewardVideoAd slot. Each load's extra map gathers fields that every later quality report for
 * that load carries.
 */
package com.game.usdk.plugin.ad.toutiao;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.galrotor.component.sqad.Sqad;
import com.game.usdk.GameUSDK;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.manager.AppQualityEvent;
import com.game.usdk.manager.AppQualityManager;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.plugin.ad.AdPlatform;
import com.game.usdk.xutils.tools.utils.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class RealTTAd implements AdPlatform {

    private TTAdNative mTTAdNative;

    private boolean mIsLoaded = true;

    private TTRewardVideoAd mttRewardVideoAd;

    private boolean personalizedAdEnabled = true;

    private static final int PERSONAL_ADS_ENABLED = 1;
    private static final int PERSONAL_ADS_DISABLED = 0;

    @Override
    public void init(Context context, String appId, final GameUInitListener listener) {
        // Init uses the stored personalization setting, on by default. setPersonalizedAd changes this afterwards
        // through updateAdConfig. The custom controller denies alist, location and audio
        // recording.
        TTAdSdk.init(context.getApplicationContext(), new TTAdConfig.Builder()
                .appId(appId)
                .appName(appId)
                .titleBarTheme(1)
                .allowShowNotify(true)
                .debug(false)
                .directDownloadNetworkType(4)
                .supportMultiProcess(false)
                .customController(new TTCustomController() {
                    @Override
                    public boolean alist() {
                        return false;
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return false;
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return false;
                    }
                })
                .data(getPersonalAdsData(Sqad.isPersonalizedEnabled(context) ? PERSONAL_ADS_ENABLED : PERSONAL_ADS_DISABLED)) // 是否个性化投放 1-开启 0-关闭
                .build());

        // Both start callbacks share one map. On failure, errorCode and errorMessage are added to
        // it before the report.
        final HashMap<String, String> extra = new HashMap<>();
        extra.put("appId", appId);

        // Each start callback reports its quality event first and only then tells the init
        // listener.
        TTAdSdk.start(new TTAdSdk.Callback() {

            @Override
            public void success() {
                AppQualityManager.report(AppQualityEvent.AD_INIT_CSJ_SUCCESS, extra);
                listener.initSuccess();
            }

            @Override
            public void fail(int code, String msg) {
                extra.put("errorCode", code + "");
                extra.put("errorMessage", msg);
                AppQualityManager.report(AppQualityEvent.AD_INIT_CSJ_FAILED, extra);
                listener.initFail(code, msg);
            }
        });

    }

    /**
     * 构建个性化广告投放配置数据。
     *
     * @param personalTypeValue 个性化投放 1-开启 0-关闭
     * @return 配置数据 JSON 字符串，构建失败时为 null
     */
    private String getPersonalAdsData(int personalTypeValue) {
        // Builds a one-element JSON array: 1 gives [{"name":"personal_ads_type","value":"1"}]. The
        // value is stored as a string, not a number.
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject personalObject = new JSONObject();
            personalObject.put("name", "personal_ads_type");

            // 个性化投放 1-开启 0-关闭
            personalObject.put("value", String.valueOf(personalTypeValue));

            jsonArray.put(personalObject);

            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields null, which init and setPersonalizedAd both pass to data as it
            // is.
            return null;
        }
    }

    @Override
    public void loadAd(Activity activity, GameUADConfig gameUADConfig, final GameULoadAdListener listener) {
        // extra comes from the config, and every callback of this load mutates it. Keys such as
        // errorCode or the CSJ ad fields therefore stay in the map for later reports of the same
        // load.
        final Map<String, String> extra = gameUADConfig.toMap();
        // The ad native is made once from the first Activity passed in, and all later loads reuse
        // it.
        if (mTTAdNative == null) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        }
        // Orientation is 2 for horizontal configs and 1 otherwise. The load type follows preload
        // mode, and the user id is the current game user's uid.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(gameUADConfig.getAdCde())
                .setUserID(GameUSDK.getInstance().getGameUser().getUid())
                .setAdLoadType(gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setMediaExtra(gameUADConfig.getMediaExtra())
                .setOrientation(gameUADConfig.isHorizontal() ? 2 : 1)
                .build();

        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                debug("loadAd onError,code:" + code + ",msg:" + message);

                // In both modes the SDK code and message are added and AD_LOAD_FAILED is reported.
                // The game then receives -302 with the SDK message.
                extra.put("errorCode", code + "");
                extra.put("errorMessage", message);

                if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD)
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
                else
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);

                listener.onAdError(-302, message);
            }

            @Override
            public void onRewardVideoCached() {
                // The older no-argument overload only logs; all handling happens in the overload
                // that receives the ad.
                debug("loadAd() onRewardVideoCached, Deprecated!");
            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                debug("loadAd() onRewardVideoCached, new!");
                mIsLoaded = true;
                // In preload mode the cached ad is stored in mttRewardVideoAd, its fields are
                // reported and the game receives onAdCached. No interaction listener is attached
                // on this path.
                if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                    extra.put("CSJ RewardVideoAdType", ad.getRewardVideoAdType() + "");
                    extra.put("CSJ InteractionType", ad.getInteractionType() + "");
                    extra.put("CSJ ExpirationTimestamp", ad.getExpirationTimestamp() + "");
                    extra.put("CSJ MediaExtraInfo", ad.getMediaExtraInfo().toString());

                    AppQualityManager.report(AppQualityEvent.AD_LOAD_CSJ_SUCCESS, extra);

                    setTtRewardVideoAd(ad);
                    listener.onAdCached();
                } else {
                    // Without preload, auto-play of cached ads waits for this callback before
                    // showing. Without auto-play, onRewardVideoAdLoad shows the ad instead, so
                    // only one of the two callbacks plays the ad in a non-preload load.
                    if (gameUADConfig.isAutoPlayCachedAd()) {
                        setAdListener(ad, listener, adSlot, extra);
                        realLoadAd(activity);
                    }
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                debug("loadAd() onRewardVideoAdLoad");
                mIsLoaded = false;
                // Preload mode ignores this callback and waits for onRewardVideoCached.
                if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                    // do nothing
                } else {
                    if (!gameUADConfig.isAutoPlayCachedAd()) {
                        setAdListener(ad, listener, adSlot, extra);
                        realLoadAd(activity);
                    }
                }
            }
        });
    }

    private void setTtRewardVideoAd(TTRewardVideoAd ttRewardVideoAd) {
        mttRewardVideoAd = ttRewardVideoAd;
    }

    /**
     * A null ad or listener returns before anything is stored or attached. The realLoadAd that
     * follows then works with whatever mttRewardVideoAd already holds.
     */
    private void setAdListener(TTRewardVideoAd ad, final GameULoadAdListener listener, final AdSlot adSlot, final Map<String, String> extra) {
        if (ad == null) {
            return;
        }
        if (listener == null) {
            return;
        }

        // These ad fields are added to extra so that every play report below carries them.
        extra.put("CSJ RewardVideoAdType", ad.getRewardVideoAdType() + "");
        extra.put("CSJ InteractionType", ad.getInteractionType() + "");
        extra.put("CSJ ExpirationTimestamp", ad.getExpirationTimestamp() + "");
        extra.put("CSJ MediaExtraInfo", ad.getMediaExtraInfo().toString());

        // The ad is stored first so realLoadAd can find it; the interaction listener is then set
        // on that same object.
        setTtRewardVideoAd(ad);
        mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

            /**
             * 视频广告的点击事件
             */
            @Override
            public void onAdVideoBarClick() {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_CLICKED, extra);
            }

            /**
             * 广告关闭
             */
            @Override
            public void onAdClose() {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_CLOSED, extra);
                // A close reaches the game as error -303, even after a valid reward.
                listener.onAdError(-303, "广告关闭。");
            }

            /**
             * 视频广告播放完成
             */
            @Override
            public void onVideoComplete() {
                // Completion is only reported; the reward outcome comes from onRewardArrived.
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_END, extra);
            }


            @Override
            public void onVideoError() {
                // This overwrites any earlier errorMessage in the shared map before the report.
                // The game then receives -302.
                extra.put("errorMessage", "广告播放异常");
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_FAILED, extra);
                listener.onAdError(-302, "广告播放异常。");
            }

            /**
             * 奖励验证回调，此处不处理。
             *
             * @param rewardVerify 是否有效
             * @param rewardAmount 奖励的数量
             * @param rewardName   奖励的名称
             */
            @Override
            public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                // do nothing
            }

            /**
             * 将要获得奖励回调
             *
             * @param isRewardValid 是否达到了校验了有效奖励的条件
             * @param rewardType    奖励类型
             * @param extraInfo     额外信息Bundle
             */
            @Override
            public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                // Reward details are added before either report. A null Bundle is recorded as the
                // text "null".
                extra.put("isRewardValid", isRewardValid + "");
                extra.put("rewardType", rewardType + "");
                extra.put("extraInfo", extraInfo + "");

                // A valid reward completes with the media extra that was set on the AdSlot from
                // the config. An invalid one ends as error -304.
                if (isRewardValid) {
                    AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_REWARDED, extra);
                    listener.onAdComplete(adSlot.getMediaExtra());
                } else {
                    AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_REWARDED_INVALID, extra);
                    listener.onAdError(-304, "奖励验证无效。");
                }
            }

            @Override
            public void onSkippedVideo() {
                // Skipping the video ends as error -305.
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_SKIPPED, extra);
                listener.onAdError(-305, "跳过广告。");
            }

            @Override
            public void onAdShow() {
                // The show event is reported and then forwarded to the game as onAdShow.
                AppQualityManager.report(AppQualityEvent.AD_PLAY_CSJ_SHOWN, extra);
                listener.onAdShow();
            }
        });
    }

    /**
     * 展示已加载的激励视频广告，展示后清空引用。
     */
    private void realLoadAd(Context context) {
        debug("realLoadAd()");
        // The field is cleared after showing, so this method never shows the same ad object twice.
        // Both callers in loadAd pass the Activity they received, so the cast holds.
        if (mttRewardVideoAd != null) {
            Activity activity = (Activity) context;
            mttRewardVideoAd.showRewardVideoAd(activity, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
            mttRewardVideoAd = null;
        } else {
            // With no stored ad the user sees a toast instead, and the game listener receives no
            // callback.
            CommonUtils.showToast(context, "请先加载广告。");
        }
    }

    @Override
    public void setPersonalizedAd(boolean status) {
        this.personalizedAdEnabled = status;
        // This config sets only the data field. For example, status false sends
        // [{"name":"personal_ads_type","value":"0"}] to updateAdConfig.
        TTAdConfig ttAdConfig = new TTAdConfig.Builder().data(getPersonalAdsData(status ? PERSONAL_ADS_ENABLED : PERSONAL_ADS_DISABLED)).build();
        TTAdSdk.updateAdConfig(ttAdConfig);
    }

    private void debug(String msg) {
    }

}
