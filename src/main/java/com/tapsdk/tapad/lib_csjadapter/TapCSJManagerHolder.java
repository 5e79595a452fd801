/*
 * Starts the TTAdSdk ad SDK for the aggregator. init first runs a chain of guard checks: Android
 * level, an earlier app id, aggregator version, 16 KB page size and SDK version. The first failing
 * check reports onInitFail and returns before the SDK is configured. Otherwise init records the
 * SDK version and turns the direct-download network bitmask into status values. It then builds a
 * TTAdConfig whose custom controller answers privacy queries from MediaConfig and the aggregator's
 * DirichletAdCustomController, and calls TTAdSdk.init and then TTAdSdk.start. The start callback
 * sets the static initSuccess flag, which feed loading in this package checks before requesting
 * ads.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.LocationProvider;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletAdLocation;
import com.tapsdk.tapad.group.DirichletAdManager;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.IAdNetworkManager;
import com.tapsdk.tapad.group.config.MediaConfig;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapCSJManagerHolder implements IAdNetworkManager {

    // 穿山甲最低兼容 Android 7.0
    private final static int MIN_SUPPORTED_SDK_INT = 24;
    private final static String SUPPORTED_CSJ_VERSION = "7.6.1.2";
    /**
     * Static, so it is shared by every holder and loader. It stays false until start succeeds and
     * is set back to false when start fails.
     */
    static AtomicBoolean initSuccess = new AtomicBoolean(false);

    @Override
    public void init(Context context, MediaConfig mediaConfig, IAdIpc.IInitListener listener) {

        if (Build.VERSION.SDK_INT < MIN_SUPPORTED_SDK_INT) {
            listener.onInitFail(-1, "当前穿山甲版本最低支持 Android 7.0");
            return;
        }

        // Init stops only when Utils already holds a non-empty app id that differs from the
        // configured media id; an empty id or a matching one passes.
        String oldAppId = Utils.getAppId();
        if (!TextUtils.isEmpty(oldAppId) && !mediaConfig.getMediaId().equals(oldAppId)) {
            Log.e("DirichletAD", "有历史非Dirichlet聚合穿山甲appId，请迁移");
            listener.onInitFail(-1, "有历史非Dirichlet聚合穿山甲appId，请迁移, 历史old app_id:" + oldAppId);
            return;
        }

        // isSdkVersionNoLimited bypasses both version checks, this one and the TTAdSdk one below.
        // Without it, the aggregator version must equal exactly 50102004.
        if (!mediaConfig.isSdkVersionNoLimited() && DirichletSdk.getVersion() != 50102004) {
            Log.e("DirichletAD", "穿山甲 adapter 版本与聚合版本不一致，请更新至最新版本");
            listener.onInitFail(-1, "穿山甲 adapter 版本与聚合版本不一致，请更新至最新版本");
            return;
        }
        // The page-size check is not bypassed by isSdkVersionNoLimited.
        if(UIUtils.is16kbPageSizeEnabled())
        {
            Log.e("DirichletAD", "当前版本不支持16kb");
            listener.onInitFail(-1, "当前版本不支持16kb");
            return;
        }

        // The checks run in order, and the first failure returns, so the listener receives a
        // single failure per init call.
        String curVersion = TTAdSdk.getAdManager().getSDKVersion();
        if (!mediaConfig.isSdkVersionNoLimited() && !curVersion.equals(SUPPORTED_CSJ_VERSION)) {
            listener.onInitFail(-1, "穿山甲使用版本为:" + curVersion + ", 请使用聚合适配版本：" + SUPPORTED_CSJ_VERSION);
            return;
        }
        // The running SDK version is registered with the aggregator only once every check has
        // passed.
        DirichletSdk.sedThirdSdkVersion(AdNetworkType.AD_TT, curVersion, "5.1.2.4");
        DirichletAdConfig dirichletConfig = DirichletAdManager.get().dirichletAdConfig;
        // The config can be null, in which case the controller is null too; every lookup of it
        // below checks for null and returns null or an empty result.
        DirichletAdCustomController adCustomController = dirichletConfig == null ? null : dirichletConfig.mCustomController;

        // 将聚合的网络类型位标志转换为穿山甲的网络状态值
        List<Integer> csjDirectStatus = new ArrayList<>();
        // Each bit maps to one status value, added in a fixed order: bit 1 to 1, bit 2 to 4, bit 4
        // to 2, bit 8 to 3, bit 16 to 5 and bit 32 to 6. For example, dirValue 5 (bits 1 and 4)
        // gives [1, 2].
        int dirValue = mediaConfig.getDirectDownloadNetworkType();
        if ((dirValue & 1) != 0) {
            csjDirectStatus.add(1);
        }
        if ((dirValue & 2) != 0) {
            csjDirectStatus.add(4);
        }
        if ((dirValue & 4) != 0) {
            csjDirectStatus.add(2);
        }
        if ((dirValue & 8) != 0) {
            csjDirectStatus.add(3);
        }
        if ((dirValue & 16) != 0) {
            csjDirectStatus.add(5);
        }
        if ((dirValue & 32) != 0) {
            csjDirectStatus.add(6);
        }

        // The array always has at least one slot. When no mapped bit is set (dirValue 0, or only
        // higher bits), it becomes {4}, the same result as bit 2 alone.
        int[] netStatus = new int[csjDirectStatus.isEmpty() ? 1 : csjDirectStatus.size()];
        for (int i = 0; i < csjDirectStatus.size(); i++) {
            netStatus[i] = csjDirectStatus.get(i);
        }
        if (csjDirectStatus.isEmpty()) {
            netStatus[0] = 4;
        }

        // TTAdSdk.init only hands over the configuration; the outcome reaches the listener through
        // the start callback below.
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(mediaConfig.getMediaId())
                .appName(mediaConfig.getMediaName())
                .titleBarTheme(mediaConfig.getTheme())
                .allowShowNotify(mediaConfig.isAllowShowNotify())
                .debug(mediaConfig.isDebug())
                .data(mediaConfig.getData())
                .directDownloadNetworkType(netStatus)
                .supportMultiProcess(mediaConfig.isSupportMultiProcess())

                .customController(new TTCustomController() {

                    // Each permission query calls the matching MediaConfig getter at the moment
                    // the SDK asks.
                    @Override
                    public boolean alist() {
                        return mediaConfig.isCanGetInstallList();
                    }

                    @Override
                    public boolean isCanUsePhoneState() {
                        return mediaConfig.isCanUsePhoneState();
                    }

                    @Override
                    public String getDevImei() {
                        // IMEI and OAID come from the aggregator's custom controller and are null
                        // when no controller is configured.
                        return adCustomController == null ? null : adCustomController.getDevImei();
                    }

                    @Override
                    public boolean isCanUseWifiState() {
                        return mediaConfig.isCanUseWifiState();
                    }

                    @Override
                    public String getMacAddress() {
                        // The MAC address and Android ID queries defer to TTCustomController's own
                        // defaults.
                        return super.getMacAddress();
                    }

                    @Override
                    public boolean isCanUseWriteExternal() {
                        return mediaConfig.isCanUseWriteExternal();
                    }

                    @Override
                    public String getDevOaid() {
                        return adCustomController == null ? null : adCustomController.getDevOaid();
                    }

                    @Override
                    public boolean isCanUseAndroidId() {
                        return mediaConfig.isCanUseAndroidId();
                    }

                    @Override
                    public IMediationPrivacyConfig getMediationPrivacyConfig() {
                        // The custom IMEI list holds zero or one entry; a null or empty IMEI is
                        // left out. The personalization setting drives both flags as opposites:
                        // when it is enabled, limit is false and programmatic is true.
                        return new MediationPrivacyConfig() {
                            @Override
                            public List<String> getCustomDevImeis() {
                                List<String> imeis = new ArrayList<>();
                                String imei = adCustomController == null ? null : adCustomController.getDevImei();
                                if (!TextUtils.isEmpty(imei)) {
                                    imeis.add(imei);
                                }
                                return imeis;
                            }

                            @Override
                            public boolean isLimitPersonalAds() {
                                return !mediaConfig.isPersonalizedAdEnabled();
                            }

                            @Override
                            public boolean isProgrammaticRecommend() {
                                return mediaConfig.isPersonalizedAdEnabled();
                            }
                        };
                    }

                    @Override
                    public String getAndroidId() {
                        return super.getAndroidId();
                    }

                    @Override
                    public boolean isCanUsePermissionRecordAudio() {
                        return mediaConfig.isCanUseRecordAudio();
                    }

                    @Override
                    public boolean isCanUseLocation() {
                        return mediaConfig.isCanUseLocation();
                    }

                    @Override
                    public LocationProvider getTTLocation() {
                        // Returns null when there is no controller or no location. Otherwise it
                        // returns a provider that reads latitude and longitude from the captured
                        // location on each call.
                        DirichletAdLocation mLocation = adCustomController == null ? null : adCustomController.getDirichletAdLocation();
                        if (mLocation == null) {
                            return null;
                        }
                        final DirichletAdLocation locationCopy = mLocation;
                        return new LocationProvider() {
                            @Override
                            public double getLatitude() {
                                return locationCopy.latitude;
                            }

                            @Override
                            public double getLongitude() {
                                return locationCopy.longitude;
                            }
                        };
                    }

                    @Override
                    public Map<String, Object> userPrivacyConfig() {
                        // Builds a fresh map on each call: "mcod" is fixed at "0", and
                        // "motion_info" is "1" only when shake is enabled.
                        HashMap<String, Object> config = new HashMap<>();
                        config.put("mcod", "0");
                        config.put("motion_info", mediaConfig.isEnableShake() ? "1" : "0");
                        return config;
                    }
                })
                .build());
        TTAdSdk.start(new TTAdSdk.Callback() {

            @Override
            public void success() {
                initSuccess.set(true);
                listener.onInitSuccess();
            }

            @Override
            public void fail(int i, String s) {
                initSuccess.set(false);
                listener.onInitFail(i, s);
            }
        });
    }

    public void putMediaGlobalSettings(Context context, MediaConfig mediaConfig, String key, String value) {
        // Sends a config that holds only mediaConfig.getData() through updateAdConfig; the
        // context, key and value arguments are not used.
        TTAdConfig ttAdConfig = new TTAdConfig.Builder()
                .data(mediaConfig.getData())
                .build();
        TTAdSdk.updateAdConfig(ttAdConfig);
    }

    @Override
    public AdNetworkType getAdNetworkType() {
        // Matches the AdNetworkType used when the SDK version is registered in init.
        return AdNetworkType.AD_TT;
    }
}
