/*
 * Plays TapADN rewarded video ads through the Dirichlet SDK. load turns the configured ad code
 * into a numeric space id and rejects it with error -1 if it doesn't parse. In preload mode it
 * then only signals onAdCached; otherwise it calls play, which requests and shows the ad through
 * one SDK call. play relays each SDK event to the game listener and also reports it, with a
 * numeric event code, to AdBehaviorDataRepository. No ad object is kept, which is why the cache
 * queries return false and null.
 */
package com.game.usdk.plugin.ad.tapadn.style.reward;

import android.app.Activity;
import android.content.Context;

import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.plugin.ad.AdStyle;
import com.game.usdk.plugin.ad.AdType;
import com.game.usdk.plugin.ad.data.AdBehaviorDataRepository;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletAdNative;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoAd;

/**
 * TapADN 平台【激励广告】播放逻辑单元。
 *
 * <p>预加载（MODEL_PRELOAD）：仅回调缓存就绪标识。</p>
 *
 * <p>直接展示（其他模式）：立即加载并展示激励广告，根据播放结果回调对应事件。</p>
 */
public class RewardAdStyle implements AdStyle<DirichletRewardVideoAd> {

    @Override
    public void load(Activity activity, GameUADConfig gameUADConfig, GameULoadAdListener gameULoadAdListener) {
        // A new ad native is created on every load call and handed to play; nothing is reused
        // across calls.
        DirichletAdNative adNative = DirichletAdManager.get().createAdNative(activity);
        String placementId = gameUADConfig.getAdCde();
        long spaceId;
        try {
            // The ad code must be a decimal long: "10086" gives 10086L. An empty string, letters,
            // or a value beyond Long.MAX_VALUE throws and ends the load with error -1.
            spaceId = Long.parseLong(placementId);
        } catch (NumberFormatException e) {
            LoggerU.e("[PLUGINS_AD] load failed, placementId is not a valid spaceId: " + placementId, e);
            gameULoadAdListener.onAdError(-1, "placementId is not a valid spaceId: " + placementId);
            return;
        }
        if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
            // Preload fetches nothing and only reports ready; the ad itself is requested only by a
            // load call in a non-preload mode.
            gameULoadAdListener.onAdCached();
        } else {
            play(activity, gameUADConfig, gameULoadAdListener, spaceId, adNative);
        }
    }

    private void play(Activity activity, GameUADConfig gameUADConfig, GameULoadAdListener listener, long spaceId, DirichletAdNative adNative) {
        debug("play start, spaceId=" + spaceId);
        DirichletAdRequest request = new DirichletAdRequest.Builder()
                .withSpaceId(spaceId)
                .build();
        final long adSpaceId = spaceId;
        // Every callback below reports to the behavior repository before it notifies the game
        // listener.
        adNative.showRewardVideoAutoAd(request, activity, new DirichletAdNative.RewardVideoAutoAdListener() {
            @Override
            public void onError(int code, String msg) {
                String msgFormat = "code=" + code + ", msg=" + msg;
                debug("play error, spaceId=" + adSpaceId + ", " + msgFormat);
                reportAdBehaviorData(activity, gameUADConfig, 18, msgFormat);
                // The SDK's code and message are joined into one string, so code=5 with msg
                // "timeout" becomes "code=5, msg=timeout". The game receives that string with
                // error -302.
                listener.onAdError(-302, msgFormat);
            }

            @Override
            public void onAdShow() {
                debug("play show, spaceId=" + adSpaceId);
                reportAdBehaviorData(activity, gameUADConfig, 14, null);
                listener.onAdShow();
            }

            @Override
            public void onAdClose() {
                debug("play close, spaceId=" + adSpaceId);
                reportAdBehaviorData(activity, gameUADConfig, 20, null);
                // A close always reaches the game as error -303, whether or not a valid reward was
                // reported before it.
                listener.onAdError(-303, "广告关闭。");
            }

            @Override
            public void onRewardVerify(boolean isValid, int repeatCount, String uniqueKey, int statusCode, String errorInfo) {
                debug("play reward verify=" + isValid + ", spaceId=" + adSpaceId);
                reportAdBehaviorData(activity, gameUADConfig, 22, "奖励验证：" + isValid);
                // Only the validity flag decides the outcome. The game receives the config's media
                // extra, not the SDK's uniqueKey or repeat count.
                if (isValid) {
                    listener.onAdComplete(gameUADConfig.getMediaExtra());
                } else {
                    listener.onAdError(-304, "奖励验证无效。");
                }
            }

            @Override
            public void onAdClick() {
                debug("play click, spaceId=" + adSpaceId);
                // Clicks are only reported; the game listener is not called.
                reportAdBehaviorData(activity, gameUADConfig, 15, null);
            }
        });
    }

    @Override
    public boolean isCachedAd(String placementId) {
        // 预加载模式用标识占位，不持有真实缓存对象，此项查询不适用。
        return false;
    }

    @Override
    public DirichletRewardVideoAd getCachedAd(String placementId) {
        // 预加载模式不缓存真实广告对象，此项查询不适用。
        return null;
    }

    /**
     * 每次广告行为事件触发时上报广告行为数据。
     *
     * @param activity         激励广告播放环境（Activity）
     * @param gameUADConfig    广告业务配置
     * @param adBehaviorEvent  广告行为事件
     * @param errorMessage     上报错误时的错误信息
     */
    private void reportAdBehaviorData(Activity activity,
                                      GameUADConfig gameUADConfig,
                                      int adBehaviorEvent,
                                      String errorMessage) {
        // The repository receives the application context, not the Activity.
        Context applicationContext = activity.getApplicationContext();
        AdBehaviorDataRepository.reportAdBehaviorData(applicationContext,
                AdType.REWARD,
                gameUADConfig,
                adBehaviorEvent,
                errorMessage);
    }

    private void debug(String msg) {
        LoggerU.i("[PLUGINS_AD] " + msg);
    }
}
