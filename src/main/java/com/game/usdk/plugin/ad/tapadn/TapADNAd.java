/*
 * Plugs the TapADN aggregation ad SDK into the AdPlatform interface. init gets the media id, name
 * and key from TapADNDataRepository, parses the id as a long and starts DirichletSdk; only the
 * SDK's success callback sets initialized. loadAd refuses to run until that flag is set. It then
 * looks up the reward slot id for the game's ad code and passes RewardAdStyle a config rebuilt
 * with that slot id as its ad code. Each step reports start, success or failure to
 * AppQualityManager through one extra map per call.
 */
package com.game.usdk.plugin.ad.tapadn;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.manager.AppQualityEvent;
import com.game.usdk.manager.AppQualityManager;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.plugin.ad.AdPlatform;
import com.game.usdk.plugin.ad.tapadn.data.TapADNDataRepository;
import com.game.usdk.plugin.ad.tapadn.style.reward.RewardAdStyle;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * TapADN 聚合广告平台（meta-data SQ_AD_PLUGIN 指定）：初始化时向游戏服务端取 TapADN 的媒体参数并启动聚合
 * SDK；播放时按激励 ID 取广告位参数，交给激励广告样式加载并展示。
 */
public final class TapADNAd implements AdPlatform {

    private static final String TAG = "[PLUGINS_AD][TapADN]";

    /**
     * A single style instance is reused for every loadAd call.
     */
    private final RewardAdStyle rewardAdStyle = new RewardAdStyle();
    /**
     * Application context saved by init; setPersonalizedAd does nothing while this is still null,
     * that is, before init.
     */
    private Context context;
    /**
     * volatile because the SDK's init callback writes it and loadAd reads it, and these need not
     * run on the same thread.
     */
    private volatile boolean initialized;

    @Override
    public void init(Context context, String adPlatformId, GameUInitListener initListener) {
        // Only the application context is kept, so this long-lived object does not hold on to an
        // Activity.
        this.context = context.getApplicationContext();
        Map<String, String> extra = new HashMap<>();
        extra.put("appId", adPlatformId);
        AppQualityManager.report(AppQualityEvent.AD_INIT_TOBID_START, extra);
        TapADNDataRepository.getInitParams(adPlatformId, new TapADNDataRepository.OnInitParamsCallback() {
            @Override
            public void onSuccess(String mediaId, String mediaName, String mediaKey) {
                long id;
                try {
                    // The media id arrives as a string. For example, "12345" becomes 12345L, while
                    // "abc" or "" ends init as a failure without calling the SDK.
                    id = Long.parseLong(mediaId);
                } catch (NumberFormatException e) {
                    fail(initListener, extra, "TapADN 媒体 ID 无效：" + mediaId);
                    return;
                }
                DirichletAdConfig config = new DirichletAdConfig.Builder()
                        .withMediaId(id)
                        .withMediaName(mediaName)
                        .withMediaKey(mediaKey)
                        .build();
                // Inside this callback, context is the init parameter, which hides the field, so
                // the SDK gets the context the caller passed.
                DirichletSdk.init(context, config, new DirichletSdk.InitListener() {
                    @Override
                    public void onInitSuccess() {
                        initialized = true;
                        AppQualityManager.report(AppQualityEvent.AD_INIT_TOBID_SUCCESS, extra);
                        initListener.initSuccess();
                    }

                    @Override
                    public void onInitFail(int code, String msg) {
                        // The SDK error code is put into extra before fail adds the message, so
                        // the failed event carries both.
                        extra.put("errorCode", String.valueOf(code));
                        fail(initListener, extra, "TapADN 初始化失败：" + msg);
                    }
                });
            }

            @Override
            public void onFail(String errorMsg) {
                fail(initListener, extra, errorMsg);
            }
        });
    }

    /**
     * Common init failure path. The listener always gets -1, whatever code the SDK reported.
     */
    private void fail(GameUInitListener initListener, Map<String, String> extra, String message) {
        LoggerU.e(TAG + " init failed: " + message);
        extra.put("message", message);
        AppQualityManager.report(AppQualityEvent.AD_INIT_TOBID_FAILED, extra);
        initListener.initFail(-1, message);
    }

    @Override
    public void setPersonalizedAd(boolean isPersonalizedAd) {
        if (context != null) {
            // true is stored as "1" and false as "0" under "personal_ads_type".
            DirichletSdk.setMediaGlobalSetting(context, "personal_ads_type", isPersonalizedAd ? "1" : "0");
        }
    }

    @Override
    public void loadAd(Activity activity, GameUADConfig adConfig, GameULoadAdListener listener) {
        Map<String, String> extra = adConfig.toMap();
        // The play model chooses which event family, LOAD_* for preload or PLAY_*, every report in
        // this call uses.
        boolean preload = adConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD;
        AppQualityManager.report(preload ? AppQualityEvent.AD_LOAD_TOBID_START : AppQualityEvent.AD_PLAY_TOBID_START, extra);
        if (!initialized) {
            extra.put("message", "TapADN 未初始化。");
            AppQualityManager.report(preload ? AppQualityEvent.AD_LOAD_TOBID_FAILED : AppQualityEvent.AD_PLAY_TOBID_FAILED, extra);
            listener.onAdError(-1, "TapADN 未初始化。");
            return;
        }
        // The lookup is keyed by the game's ad code; the interstitial id it returns is not used.
        TapADNDataRepository.getAdParams(adConfig.getAdCde(), new TapADNDataRepository.OnAdParamsCallback() {
            @Override
            public void onSuccess(String rewardId, String interstitialId) {
                // A null or empty reward slot id ends the load with -305.
                if (TextUtils.isEmpty(rewardId)) {
                    extra.put("message", "无激励广告位。");
                    AppQualityManager.report(preload ? AppQualityEvent.AD_LOAD_TOBID_FAILED : AppQualityEvent.AD_PLAY_TOBID_FAILED, extra);
                    listener.onAdError(-305, "无激励广告位。");
                    return;
                }
                // The listener is passed straight through, so RewardAdStyle reports the load and
                // show results itself.
                rewardAdStyle.load(activity, adConfig.newBuilder().setAdCde(rewardId).build(), listener);
            }

            @Override
            public void onFail(String errorMsg) {
                extra.put("message", errorMsg);
                AppQualityManager.report(preload ? AppQualityEvent.AD_LOAD_TOBID_FAILED : AppQualityEvent.AD_PLAY_TOBID_FAILED, extra);
                listener.onAdError(-1, errorMsg);
            }
        });
    }
}
