/*
 * Bridges the SDK's ad interface to one concrete ad platform chosen at runtime, and reports each
 * stage to the app quality channel. initAd reads the plugin class from the SQ_AD_PLUGIN manifest
 * meta-data, falling back to TTAd when it is absent, then builds that class by reflection and
 * initializes it. loadAd runs environment checks and passes a config with a fresh behavior id to
 * realLoadAd; for the faxing platform it first goes through faxingRealAd to fetch ad arguments.
 * initAd must run first, because adPlatform, appId and context are set only there. Personalization
 * state lives in Sqad and is pushed into the platform on init success, on setPersonalizedAd and on
 * Sqad's change callback.
 */
package com.game.usdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import com.game.usdk.interfaces.IGameAdPluginApi;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoadAdListener;
import com.game.usdk.manager.AppQualityEvent;
import com.game.usdk.manager.AppQualityManager;
import com.game.usdk.model.GameUADConfig;
import com.game.usdk.plugin.ad.AdPlatform;
import com.game.usdk.plugin.ad.AdType;
import com.game.usdk.plugin.ad.data.AdBehaviorDataRepository;
import com.game.usdk.plugin.ad.data.FaxingDataRepository;
import com.game.usdk.plugin.ad.toutiao.TTAd;
import com.game.usdk.weidget.GameUSDKAdSettingsDialog;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.ToastUtil;
import com.galrotor.component.deviceinfo.DeviceInfo;
import com.galrotor.component.sqad.OnSqadPersonalizedStateChangedListener;
import com.galrotor.component.sqad.Sqad;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 广告插件实现。
 */
public class GameUSDKAdPlugin implements IGameAdPluginApi {

    /** 未知广告平台 */
    public static final int AD_PLATFORM_UNKNOWN = -1;
    /** 无广告 */
    public static final int AD_PLATFORM_NONE = 0;
    /** 头条广告 */
    public static final int AD_PLATFORM_TT = 1;
    /** 聚合广告 */
    public static final int AD_PLATFORM_TAPADN = 2;
    /** 聚合广告 */
    public static final int AD_PLATFORM_TOBID = 2;
    /** 发行广告 */
    public static final int AD_PLATFORM_FAXING = 3;

    /** 广告平台未初始化 */
    private static final int AD_PLATFORM_UNINITIALIZED = -999;
    /**
     * Assigned at the start of each initAd call and read by the personalization methods and
     * reportAdEvent; it stays null until initAd has run once.
     */
    private Context context;
    /**
     * Created only inside initAd; it stays null until then, or when plugin construction fails, and
     * in that case loads end with -307.
     */
    private AdPlatform adPlatform;
    /**
     * Holds the last shown settings dialog so that a new open can dismiss it first.
     */
    private GameUSDKAdSettingsDialog adSettingsDialog;
    /**
     * Cache for getAdPlatform, where AD_PLATFORM_UNINITIALIZED (-999) means the manifest has not
     * been read yet. Once set it is never recomputed, so a failed manifest read that yields NONE
     * or TT sticks for this instance.
     */
    private int adPlatformFlag = AD_PLATFORM_UNINITIALIZED;

    private static final boolean DEBUG = true;
    /**
     * Manifest meta-data key whose string value is the fully qualified AdPlatform class to load.
     */
    private static final String KEY_AD_PLUGIN = "SQ_AD_PLUGIN";

    /**
     * Matched as substrings of the lowercased plugin class name; the tobid and tapadn keys both
     * lead to flag 2, since AD_PLATFORM_TAPADN and AD_PLATFORM_TOBID share that value.
     */
    private static final String AD_PLATFORM_KEY_TAPADN = "tapadn";
    private static final String AD_PLATFORM_KEY_TOBID = "tobid";
    /**
     * Also matched as a substring, so any plugin class inside this package counts as faxing unless
     * its name first matches tobid or tapadn.
     */
    private static final String AD_PLATFORM_PACKAGE_PREFIX_FAXING = "com.game.usdk.platform.ad";

    /**
     * Stored by initAd and reused by faxingRealAd when it requests per-slot ad arguments.
     */
    private String appId;

    /**
     * Checked when each initAd and loadAd call runs, so setSupportAd affects only later calls.
     */
    private boolean isSupportAd = true;

    /**
     * Registers with Sqad so that a personalization change made elsewhere reaches the platform;
     * before initAd creates adPlatform the forward does nothing, and initSuccess applies the
     * stored state instead.
     */
    public GameUSDKAdPlugin() {
        Sqad.setPersonalizedStateChangedListener(new OnSqadPersonalizedStateChangedListener() {

            @Override
            public void onPersonalizedStateChanged(boolean isPersonalized) {
                debug("onPersonalizedStateChanged: " + isPersonalized);
                realSetPersonalizedEnabled(isPersonalized);
            }

        });
    }

    /**
     * Resolves the platform flag from the plugin class name. With no name the result is TT if the
     * TTAd SDK is present, else NONE; otherwise tobid is tested before tapadn and faxing. Example:
     * 'com.x.TobidRewardAd' lowercases to contain 'tobid' and yields 2, and a name matching no key
     * yields UNKNOWN (-1).
     */
    public int getAdPlatform(Context context) {
        if (adPlatformFlag != AD_PLATFORM_UNINITIALIZED) {
            return adPlatformFlag;
        }
        String adPluginClassName = getAdPluginClassName(context);
        if (adPluginClassName == null || adPluginClassName.isEmpty()) {
            if (TTAd.isTtAdSdkExisted()) {
                debug("getAdPlatform tt.");
                adPlatformFlag = AD_PLATFORM_TT;
            } else {
                debug("getAdPlatform none.");
                adPlatformFlag = AD_PLATFORM_NONE;
            }
        } else {
            String adPluginClassNameLowerCase = adPluginClassName.toLowerCase();
            if (adPluginClassNameLowerCase.contains(AD_PLATFORM_KEY_TOBID)) {
                debug("getAdPlatform tobid.");
                adPlatformFlag = AD_PLATFORM_TAPADN;
            } else if (adPluginClassNameLowerCase.contains(AD_PLATFORM_KEY_TAPADN)) {
                debug("getAdPlatform tapadn.");
                adPlatformFlag = AD_PLATFORM_TAPADN;
            } else if (adPluginClassNameLowerCase.contains(AD_PLATFORM_PACKAGE_PREFIX_FAXING)) {
                debug("getAdPlatform faxing.");
                adPlatformFlag = AD_PLATFORM_FAXING;
            } else {
                debug("getAdPlatform unknown.");
                adPlatformFlag = AD_PLATFORM_UNKNOWN;
            }
        }
        return adPlatformFlag;
    }

    /**
     * Validates in a fixed order (listener, server switch, x86, 32-bit ARM with TapADN, main
     * thread, appId) and stops at the first failure with code -1. The listener is checked first
     * because each later failure is reported through it.
     */
    @Override
    public void initAd(final Context context, final String appId, final GameUInitListener listener) {
        debug("invoke initAd(),appId:" + appId);
        // Assigned before any check, so the personalization methods and reportAdEvent have a
        // context even when initialization fails.
        this.context = context;
        try {
            AppQualityManager.report(AppQualityEvent.AD_INIT_START);
            if (listener == null) {
                LoggerU.e("请设置广告初始化回调");
                AppQualityManager.report(AppQualityEvent.AD_INIT_FAILED, "未设置广告初始化回调。");
                return;
            }
            if (!isSupportAd) {
                AppQualityManager.report(AppQualityEvent.AD_INIT_FAILED, "服务端已关闭广告。");
                listener.initFail(-1, "抱歉，当前无法播放广告。");
                return;
            }
            if (isX86CPU()) {
                // x86架构，不支持初始化
                AppQualityManager.report(AppQualityEvent.AD_INIT_FAILED, "x86 架构，不支持广告。");
                listener.initFail(-1, "当前环境不支持，请在手机设备观看。");
                return;
            }
            // 聚合广告暂不支持 armeabi 架构
            if (getAdPlatform(context) == AD_PLATFORM_TAPADN && isArm32OnlyDevice()) {
                Map<String, String> extra = new HashMap<>();
                extra.put("message", "armeabi 架构，不支持 TapADN 广告。");
                extra.put("abi", Arrays.toString(DeviceInfo.getCPUSupportedABIs()));
                AppQualityManager.report(AppQualityEvent.AD_INIT_FAILED, extra);
                listener.initFail(-1, "当前设备为32位架构，广告功能受限。");
                return;
            }
            // The main-thread check runs after the platform flag has been resolved, so a call from
            // the wrong thread still caches the flag.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                AppQualityManager.report(AppQualityEvent.AD_INIT_FAILED, "未在主线程初始化广告插件。");
                listener.initFail(-1, "请在主线程初始化广告插件。");
                return;
            }
            if (TextUtils.isEmpty(appId)) {
                AppQualityManager.report(AppQualityEvent.AD_INIT_FAILED, "未设置广告 AppId 参数。");
                listener.initFail(-1, "请配置广告插件必须的appId参数。");
                return;
            }
            // Any exception in this block is reported as -307 'no plugin', whether it comes from
            // reflection, the cast, faxing preparation or a synchronous throw inside
            // adPlatform.init.
            try {
                String adPluginClassName = getAdPluginClassName(context);
                if (adPluginClassName == null || adPluginClassName.isEmpty()) {
                    adPlatform = new TTAd();
                } else {
                    // The named class needs a public no-argument constructor and must implement
                    // AdPlatform; otherwise the lookup or the cast throws and the catch below
                    // handles it.
                    Class loadAdClass = Class.forName(adPluginClassName);
                    Constructor constructor = loadAdClass.getConstructor();
                    adPlatform = (AdPlatform) constructor.newInstance();
                }
                debug("use ad plugin:" + adPlatform.getClass().getSimpleName());
                // appId is saved only after a platform instance exists.
                this.appId = appId;
                if (getAdPlatform(context) == AD_PLATFORM_FAXING) {
                    FaxingDataRepository.prepareFaxingAdArgs(context, appId);
                }
                adPlatform.init(context, appId, new GameUInitListener() {
                    @Override
                    public void initSuccess() {
                        AppQualityManager.report(AppQualityEvent.AD_INIT_SUCCESS);
                        // Pushes the personalization state stored in Sqad into the new platform,
                        // because changes made before init found no platform to apply to.
                        realSetPersonalizedEnabled(isPersonalizedAdEnabled());
                        listener.initSuccess();
                    }

                    @Override
                    public void initFail(int errorCode, String errorMessage) {
                        AppQualityManager.report(
                                AppQualityEvent.AD_INIT_FAILED,
                                "广告初始化失败：errorCode=" + errorCode + ", errorMessage=" + errorMessage
                        );
                        listener.initFail(errorCode, errorMessage);
                    }
                });
            } catch (Exception e) {
                AppQualityManager.report(AppQualityEvent.AD_INIT_FAILED, "无广告插件。");
                listener.initFail(-307, "无广告插件。");
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.initFail(-1, "接口异常");
            }
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_INIT_AD, e);
        }
    }

    /**
     * Reads SQ_AD_PLUGIN from the application's manifest meta-data. Any exception, including a
     * missing package entry or null metaData, is swallowed and gives null, which callers treat
     * like an absent key.
     */
    private String getAdPluginClassName(Context context) {
        String adPluginClassName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            String pkgName = context.getPackageName();
            int flags = PackageManager.GET_META_DATA;
            ApplicationInfo ai = packageManager.getApplicationInfo(pkgName, flags);
            adPluginClassName = ai.metaData.getString(KEY_AD_PLUGIN);
        } catch (Exception e) {
        }
        return adPluginClassName;
    }

    /**
     * Unlike initAd, a null activity or listener is only reported to quality tracking and no
     * callback fires. The preload model reports AD_LOAD_* events and any other model reports
     * AD_PLAY_* events. Failures from the server switch, x86 or 32-bit TapADN also show a toast
     * and return -306.
     */
    @Override
    public void loadAd(final Activity activity, final GameUADConfig gameUADConfig, final GameULoadAdListener listener) {
        if (gameUADConfig == null) {
            Map<String, String> extra = new HashMap<>();
            extra.put("message", "未设置广告配置。");
            AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
            listener.onAdError(-301, "请先设置广告必要配置。");
            return;
        }
        // 复制一份配置，并生成新的行为 ID
        final GameUADConfig realGameUADConfig = gameUADConfig.newBuilder().build();
        // Each call gets its own random id on the built config that is passed down, so realLoadAd
        // and faxingRealAd both report under it.
        realGameUADConfig.setBehaviorId(UUID.randomUUID().toString());
        try {
            // 埋点
            Map<String, String> extra = realGameUADConfig.toMap();
            if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                AppQualityManager.report(AppQualityEvent.AD_LOAD_START, extra);
            } else {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_START, extra);
            }
            debug("invoke loadAd()");
            if (activity == null) {
                LoggerU.e("Activity 为空");
                extra.put("message", "Activity 为空");
                if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
                } else {
                    AppQualityManager.report(AppQualityEvent.AD_PLAY_FAILED_NEW, extra);
                }
                return;
            }
            if (listener == null) {
                LoggerU.e("请设置广告回调");
                extra.put("message", "未设置广告回调。");
                if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
                } else {
                    AppQualityManager.report(AppQualityEvent.AD_PLAY_FAILED_NEW, extra);
                }
                return;
            }
            if (!isSupportAd) {
                extra.put("message", "服务端已关闭广告。");
                if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
                } else {
                    AppQualityManager.report(AppQualityEvent.AD_PLAY_FAILED_NEW, extra);
                }
                ToastUtil.toast(activity.getApplicationContext(), "抱歉，当前无法播放广告。");
                listener.onAdError(-306, "抱歉，当前无法播放广告。");
                return;
            }
            if (isX86CPU()) {
                // x86架构，不支持
                extra.put("message", "x86 架构，不支持广告。");
                if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
                } else {
                    AppQualityManager.report(AppQualityEvent.AD_PLAY_FAILED_NEW, extra);
                }
                ToastUtil.toast(activity.getApplicationContext(), "当前环境不支持，请在手机设备观看。");
                listener.onAdError(-306, "当前环境不支持，请在手机设备观看。");
                return;
            }
            // 聚合广告暂不支持 armeabi 架构
            if (getAdPlatform(activity) == AD_PLATFORM_TAPADN && isArm32OnlyDevice()) {
                extra.put("message", "armeabi 架构，不支持 TapADN 广告。");
                extra.put("abi", Arrays.toString(DeviceInfo.getCPUSupportedABIs()));
                if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                    AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
                } else {
                    AppQualityManager.report(AppQualityEvent.AD_PLAY_FAILED_NEW, extra);
                }
                ToastUtil.toast(activity.getApplicationContext(), "当前设备为32位架构，广告功能受限。");
                listener.onAdError(-306, "当前设备为32位架构，广告功能受限。");
                return;
            }
            // Faxing first resolves its real ad code asynchronously, while the other platforms
            // load at once.
            if (getAdPlatform(activity) != AD_PLATFORM_FAXING) {
                realLoadAd(activity, realGameUADConfig, listener);
            } else {
                faxingRealAd(activity, realGameUADConfig, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onAdError(-1, "接口异常");
            }
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_LOAD_AD, e);
        }
    }

    /**
     * Asks FaxingDataRepository for the slot's media id, key and ad id, then joins them with
     * commas into the ad code; for example m1, k2 and a3 become 'm1,k2,a3'. The rebuilt config
     * takes the incoming behavior id, so its reports stay under the same id. A lookup failure is
     * passed to the caller unchanged.
     */
    private void faxingRealAd(final Activity activity, final GameUADConfig gameUADConfig, final GameULoadAdListener listener) {
        Map<String, String> extra = gameUADConfig.toMap();
        if (adPlatform != null) {
            FaxingDataRepository.getFaxingAdArgs(activity, appId, gameUADConfig.getAdCde(), new FaxingDataRepository.OnFaxingAdArgsCallback() {
                @Override
                public void onSuccess(String adMediaId, String adKey, String adId) {
                    String faxingAppId = adMediaId + "," + adKey + "," + adId;
                    GameUADConfig realGameUADConfig = gameUADConfig.newBuilder()
                            .setAdCde(faxingAppId)
                            .build();
                    realGameUADConfig.setBehaviorId(gameUADConfig.getBehaviorId());
                    realLoadAd(activity, realGameUADConfig, listener);
                }

                @Override
                public void onFail(int errorCode, String errorMsg) {
                    listener.onAdError(errorCode, errorMsg);
                }
            });
        } else {
            debug("loadAd ad plugin is null.");
            extra.put("message", "无广告插件。");
            if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
            } else {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_FAILED_NEW, extra);
            }
            listener.onAdError(-307, "无广告插件。");
        }
    }

    /**
     * Wraps the caller's listener so that each platform callback first reports a quality event and
     * then forwards. extra is one map shared by all callbacks of this load, so error fields
     * written by onAdError remain in it for any later report.
     */
    private void realLoadAd(final Activity activity, final GameUADConfig gameUADConfig, final GameULoadAdListener listener) {
        Map<String, String> extra = gameUADConfig.toMap();
        if (adPlatform != null) {
            debug("loadAd:" + gameUADConfig.getAdCde());
            // In MODEL_LOAD, a behavior event with value 11 and AdType.UNKNOWN is reported before
            // the platform load starts.
            if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_LOAD) {
                AdBehaviorDataRepository.reportAdBehaviorData(activity, AdType.UNKNOWN, gameUADConfig, 11, null);
            }
            adPlatform.loadAd(activity, gameUADConfig, new GameULoadAdListener() {
                @Override
                public void onAdShow() {
                    // 埋点
                    AppQualityManager.report(AppQualityEvent.AD_PLAY_SHOWN, extra);
                    listener.onAdShow();
                }

                @Override
                public void onAdComplete(String adInfo) {
                    // 埋点
                    AppQualityManager.report(AppQualityEvent.AD_PLAY_REWARDED, extra);
                    listener.onAdComplete(adInfo);
                }

                @Override
                public void onAdCached() {
                    // Only the preload model counts a cache as load success; in play models the
                    // cache is forwarded with no report.
                    if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                        // 埋点
                        AppQualityManager.report(AppQualityEvent.AD_LOAD_SUCCESS, extra);
                    }
                    listener.onAdCached();
                }

                @Override
                public void onAdError(int code, String adInfo) {
                    // Example: in a play model, code -303 is reported as AD_PLAY_CLOSED and code
                    // -1 as AD_PLAY_FAILED_NEW; in preload both are reported as AD_LOAD_FAILED.
                    extra.put("errorCode", "" + code);
                    extra.put("errorMessage", adInfo);
                    if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                        AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
                    } else {
                        // 错误码 -303 按广告关闭上报
                        if (code == -303) {
                            AppQualityManager.report(AppQualityEvent.AD_PLAY_CLOSED, extra);
                        } else {
                            AppQualityManager.report(AppQualityEvent.AD_PLAY_FAILED_NEW, extra);
                        }
                    }
                    listener.onAdError(code, adInfo);
                }
            });
        } else {
            debug("loadAd ad plugin is null.");
            extra.put("message", "无广告插件。");
            if (gameUADConfig.getAdPlayModel() == GameUADConfig.MODEL_PRELOAD) {
                AppQualityManager.report(AppQualityEvent.AD_LOAD_FAILED, extra);
            } else {
                AppQualityManager.report(AppQualityEvent.AD_PLAY_FAILED_NEW, extra);
            }
            listener.onAdError(-307, "无广告插件。");
        }
    }

    /**
     * Only logs; the platform instance is kept.
     */
    @Override
    public void releaseAd() {
        debug("invoke releaseAd()");
    }

    /**
     * Reads the stored flag from Sqad using the context set by initAd, and that context is null
     * before initAd runs.
     */
    @Override
    public boolean isPersonalizedAdEnabled() {
        return Sqad.isPersonalizedEnabled(context);
    }

    /**
     * Persists the choice in Sqad, then applies it to the current platform if one exists;
     * otherwise initSuccess applies it later.
     */
    @Override
    public void setPersonalizedAd(boolean enabled) {
        debug("invoke setPersonalizedRecommendation():" + enabled);
        Sqad.setPersonalizedEnabled(context, enabled);
        realSetPersonalizedEnabled(enabled);
    }

    /**
     * Shared by the Sqad callback, setPersonalizedAd and initSuccess; with a null platform it does
     * nothing.
     */
    private void realSetPersonalizedEnabled(boolean enabled) {
        if (adPlatform != null) {
            debug("setPersonalizedEnabled: " + enabled);
            adPlatform.setPersonalizedAd(enabled);
        }
    }

    /**
     * Reports every method as supported, whatever the name.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    /**
     * 设置是否支持播放广告。
     *
     * @param isSupportAd 是否支持播放广告
     */
    public void setSupportAd(boolean isSupportAd) {
        this.isSupportAd = isSupportAd;
    }

    /**
     * 当前架构是否为 X86
     */
    private boolean isX86CPU() {
        // True when any reported ABI starts with 'x86', which also matches 'x86_64'. For example,
        // ['x86_64','arm64-v8a'] gives true even though an ARM ABI is listed.
        boolean isX86CPU = false;
        String[] CPUSupportedABIs = DeviceInfo.getCPUSupportedABIs();
        debug("CPUSupportedABIs:" + Arrays.toString(CPUSupportedABIs));
        for (String abi : CPUSupportedABIs) {
            if (abi.startsWith("x86")) {
                isX86CPU = true;
                break;
            }
        }
        return isX86CPU;
    }

    /**
     * 当前设备是否是32位设备
     * <p>
     * ① 包含 armeabi-v7a 或者 armeabi 为32位设备。
     * ② 既是64位，又是32位，支持64位设备。
     */
    private boolean isArm32OnlyDevice() {
        // Returns true only when the list is non-empty and every ABI is armeabi or armeabi-v7a;
        // the first other ABI returns false at once. For example, ['armeabi-v7a','armeabi'] gives
        // true, ['arm64-v8a','armeabi-v7a'] gives false, and an empty list gives false through the
        // length check.
        boolean isArm32Device = false;
        String[] CPUSupportedABIs = DeviceInfo.getCPUSupportedABIs();
        debug("CPUSupportedABIs:" + Arrays.toString(CPUSupportedABIs));
        for (String abi : CPUSupportedABIs) {
            if (abi.equals("armeabi") || abi.equals("armeabi-v7a")) {
                isArm32Device = true;
            } else {
                return false;
            }
        }
        if (CPUSupportedABIs.length > 0) {
            return isArm32Device;
        }
        return false;
    }

    /**
     * 打开用户个性化广告设置弹窗。
     *
     * @param activity 页面Activity
     */
    public void openPersonalizedAdSettingsDialog(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            // A previously opened dialog is dismissed before the field is replaced, so at most one
            // dialog is tracked. A failure to dismiss is logged and does not stop the new dialog
            // from opening.
            if (adSettingsDialog != null) {
                try {
                    adSettingsDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            adSettingsDialog = new GameUSDKAdSettingsDialog(activity);
            adSettingsDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a behavior event from the caller outside any load. It needs the context from initAd
     * and a positive event value; otherwise it only logs and returns. The config carries the zone
     * and scene with an empty ad code and behavior id, and the report uses the application
     * context.
     */
    public void reportAdEvent(int zoneId, String sceneId, int adBehaviorEvent, String extData) {
        if (context == null) {
            debug("reportAdEvent please init() first.");
            return;
        }
        if (adBehaviorEvent <= 0) {
            debug("reportAdEvent adBehaviorEvent is invalid: " + adBehaviorEvent);
            return;
        }
        GameUADConfig adConfig = new GameUADConfig.Builder().setAdCde("").setZoneId(zoneId).setSceneId(sceneId).build();
        adConfig.setBehaviorId("");
        AdBehaviorDataRepository.reportAdBehaviorData(context.getApplicationContext(), AdType.UNKNOWN, adConfig, adBehaviorEvent, extData);
    }

    /**
     * DEBUG is a constant true, so every message is logged at info level with the [PLUGINS_AD]
     * prefix.
     */
    private void debug(String msg) {
        if (DEBUG) {
            LoggerU.i("[PLUGINS_AD] " + msg);
        }
    }

}
