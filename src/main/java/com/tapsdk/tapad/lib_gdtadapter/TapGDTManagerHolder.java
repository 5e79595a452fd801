/*
 * Initializes the GDT ad SDK for the aggregation layer and records whether its asynchronous start
 * succeeded. init first rejects a setup whose stored older app id differs from the configured
 * media id, or, unless the config lifts version limits, a mismatched aggregation or SDK version.
 * Each rejection is reported through listener.onInitFail with -1, and init returns early.
 * Otherwise it writes privacy, personalization, channel and extra settings into GlobalSetting,
 * then calls initWithoutStart and start. The start callback sets the static initSuccess flag, and
 * the load runnables check that flag before loading.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.ads.cfg.MultiProcessFlag;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.qq.e.comm.managers.status.SDKStatus;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.IAdNetworkManager;
import com.tapsdk.tapad.group.config.MediaConfig;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 优量汇 初始化相关
 */
public class TapGDTManagerHolder implements IAdNetworkManager {
    /**
     * Shared with the ad-load runnables in this package. It stays false until onStartSuccess and
     * goes back to false on a start failure, so loads fail fast instead of reaching an unstarted
     * SDK.
     */
    static AtomicBoolean initSuccess = new AtomicBoolean(false);

    @Override
    public void init(Context context, MediaConfig config, IAdIpc.IInitListener listener) {
        /**
         * 可以有历史的非DirichletAD聚合优量汇 GDT_AppId
         */
        String GDT_APP_ID_OLD = Utils.getOldAppId();
        if (!TextUtils.isEmpty(GDT_APP_ID_OLD)) {
            // An old id blocks init only when it differs from the configured media id; an empty,
            // null or equal old id lets init continue.
            if (!config.getMediaId().equals(GDT_APP_ID_OLD)) {
                Log.e("DirichletAD", "有历史非Dirichlet聚合优量汇appId，请迁移");
                listener.onInitFail(-1, "有历史非Dirichlet聚合优量汇appId，请迁移, 历史old app_id:" + GDT_APP_ID_OLD);
                return;
            }
        }

        // Both version checks are skipped when the config marks SDK versions as unlimited;
        // otherwise a mismatch aborts before any SDK setting is written.
        if (!config.isSdkVersionNoLimited()) {
            if (DirichletSdk.getVersion() != 50102004) {
                Log.e("DirichletAD", "优量汇 adapter 版本与聚合版本不一致，请更新至最新版本");
                listener.onInitFail(-1, "优量汇 adapter 版本与聚合版本不一致，请更新至最新版本");
                return;
            }
        }
        String curVersion = SDKStatus.getIntegrationSDKVersion();
        if (!config.isSdkVersionNoLimited()) {
            if (!curVersion.equals("4.690.1560")) {
                Log.e("DirichletAD", "优量汇使用版本为:" + curVersion + ", 请使用聚合版本：4.690.1560");
                listener.onInitFail(-1, "优量汇使用版本为:" + curVersion + ", 请使用聚合版本：4.690.1560");
                return;
            }
        }

        // Reports the running SDK version, which under the unlimited flag may differ from the
        // checked one.
        DirichletSdk.sedThirdSdkVersion(AdNetworkType.AD_GDT, curVersion, "5.1.2.4");

        // 多进程支持
        if (config.isSupportMultiProcess()) {
            MultiProcessFlag.setMultiProcess(true);
        }

        // The phone-state and Android-ID consents also go into the privacy map below, as device_id
        // and android_id.
        GlobalSetting.setAgreeReadDeviceId(config.isCanUsePhoneState());
        GlobalSetting.setAgreeReadAndroidId(config.isCanUseAndroidId());
        GlobalSetting.setEnableCollectAppInstallStatus(config.isCanGetInstallList());

        //详细隐私权限设置
        Map<String, Boolean> map = getPrivacyInfo(config);
        GlobalSetting.setAgreeReadPrivacyInfo(map);

        //个性化开关设置
        GlobalSetting.setPersonalizedState(config.isPersonalizedAdEnabled() ? 0 : 1);

        //预估优化相关设置
        Map<String, Boolean> convMap = new HashMap<>();
        convMap.put("soate", config.isSoate());
        convMap.put("hieib", false);
        GlobalSetting.setConvOptimizeInfo(convMap);

        //渠道号
        GlobalSetting.setChannel((int) config.getChannel());

        //扩展字段
        Map<String, String> extraMap = new HashMap<>();
        // Shake is passed as a string flag: "1" when enabled, "0" otherwise.
        extraMap.put("shakable", config.isEnableShake() ? "1" : "0");
        GlobalSetting.setExtraUserData(extraMap);

        //初始化
        GDTAdSdk.initWithoutStart(context, config.getMediaId());

        // Success or failure reaches the caller only through these callbacks.
        GDTAdSdk.start(new GDTAdSdk.OnStartListener() {
            @Override
            public void onStartSuccess() {
                initSuccess.set(true);
                listener.onInitSuccess();
            }

            @Override
            public void onStartFailed(Exception e) {
                initSuccess.set(false);
                Log.e("DirichletAD", "GDT SDK start failed", e);
                // A null exception still yields a message, so the failure text is never null.
                listener.onInitFail(9999, e == null ? "GDT SDK start failed without exception" : Log.getStackTraceString(e));
            }
        });
    }

    /**
     * Only the personal_ads_type key has an effect. The value argument is ignored and the state is
     * re-read from config, so config must already hold the new setting: enabled gives 0, disabled
     * gives 1.
     */
    public void putMediaGlobalSettings(Context context, MediaConfig config, String key, String value) {
        if ("personal_ads_type".equals(key)) {
            GlobalSetting.setPersonalizedState(config.isPersonalizedAdEnabled() ? 0 : 1);
        }
    }

    private static Map<String, Boolean> getPrivacyInfo(MediaConfig config) {
        Map<String, Boolean> map = new HashMap<>();

        //定位信息
        map.put("cell_id", config.isCanUseLocation());
        //设备信息
        map.put("device_id", config.isCanUsePhoneState());
        //安卓ID
        map.put("android_id", config.isCanUseAndroidId());
        // Both entries take the same Wi-Fi-state consent.
        map.put("mipaddr", config.isCanUseWifiState());
        map.put("wipaddr", config.isCanUseWifiState());

        return map;
    }

    @Override
    public AdNetworkType getAdNetworkType() {
        return AdNetworkType.AD_GDT;
    }
}
