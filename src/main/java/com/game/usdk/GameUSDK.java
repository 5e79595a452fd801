/*
 * Acts as the singleton front door the game calls for init, login, pay, logout, exit, reporting
 * and Activity lifecycle. Each call is wrapped in event posts and quality reports, and the real
 * work is forwarded to GameUProxyUser or GameUProxyPay. init reads manifest meta-data and asset
 * config at once; only after the agreement dialog is confirmed does it start crash reporting,
 * device info and OAID, HttpDns, the init request, the package check, the plugins and the other
 * managers, in a fixed order. The package check result held in packageCheckState gates login, and
 * a login that arrives while that check is still running is parked and replayed when the check
 * answers. Ids such as pid, appId and outChildGameID, and the GameUChannel kept in
 * DataReportManager, are filled during init, so the getters only return real values after init has
 * run.
 */
package com.game.usdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.game.usdk.dm.DmManager;
import com.game.usdk.interfaces.IData;
import com.game.usdk.interfaces.IGamePayPluginApi;
import com.game.usdk.interfaces.IGameUserPluginApi;
import com.game.usdk.listener.GameUAgreementListener;
import com.game.usdk.listener.GameUBindAccountListener;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.manager.AntiAddictionManager;
import com.game.usdk.manager.AppQualityEvent;
import com.game.usdk.manager.AppQualityManager;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.manager.EventManager;
import com.game.usdk.manager.MsaManager;
import com.game.usdk.manager.PushManager;
import com.game.usdk.manager.SelfCheckManager;
import com.game.usdk.manager.ShareRequestManager;
import com.game.usdk.model.GameUChannel;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUInitParams;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUParams;
import com.game.usdk.model.GameUReqOfSdkConfig;
import com.game.usdk.model.GameURespOfInit;
import com.game.usdk.model.GameURespOfSdkConfig;
import com.game.usdk.model.GameUser;
import com.game.usdk.model.UserInformation;
import com.game.usdk.plugin.GameUProxyPay;
import com.game.usdk.plugin.GameUProxyUser;
import com.game.usdk.weidget.GameUSDKAgreementDialog;
import com.game.usdk.weidget.GameUSDKNoticeDialog;
import com.game.usdk.weidget.GameUSDKSplashView;
import com.game.usdk.weidget.GameUSDKUpdateDialog;
import com.game.usdk.weidget.GameUSDKVerificationDialog;
import com.game.usdk.xutils.SDKTools;
import com.game.usdk.xutils.http.net.NetworkUtils;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.DBUtil;
import com.game.usdk.xutils.tools.utils.DeviceUUIDFactory;
import com.game.usdk.xutils.tools.utils.LocalUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galrotor.base.permissions.PermissionsManager;
import com.galrotor.base.sdk.info.SdkInfo;
import com.galrotor.component.appquality.crash.CrashHelper;
import com.galrotor.component.deviceinfo.DeviceInfo;
import com.galrotor.component.deviceinfo.OnOaidEventListener;
import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.utils.Logger;
import com.galrotor.component.sqpermissions.SQPermissionsRequestRationaleViewHolder;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 聚合SDK对外接口
 */
public class GameUSDK implements IGamePayPluginApi,
        IGameUserPluginApi, IData {

    /**
     * Fallback pid used when UNION_PID is missing from config_sdk.properties; when pid equals it,
     * checkPackageRequest skips the network check and marks the package UNLIMITED straight away.
     */
    public static final String PID_DEFAULT = "37h5";
    /**
     * Compared with the manifest install_channel in initConfigFromAssets; on a match "_ad" is
     * appended to the derived c_game_id.
     */
    public static final String HUAWEI_AD_CHANNEL = "AppGallery_AD";

    /**
     * Manifest meta-data key that initBugly reads the crash-report app id from.
     */
    private final static String BUGLY_APP_ID_KEY = "BUGLY_APP_ID";

    /**
     * Login gate for the package check: it starts PENDING and only checkPackageRequest and its
     * callbacks move it to LIMIT or UNLIMITED; nothing in this class sets it back to PENDING.
     */
    private enum PackageCheckState {
        PENDING,//检测中
        LIMIT,//被限制
        UNLIMITED//未被限制
    }

    /**
     * Set by init and setContext and read through getContext for DB access, the update and notice
     * dialogs, replaying a parked login, and the verification dialog, which is only shown when
     * this is an Activity.
     */
    private Context mContext;
    /**
     * Created lazily by getInstance; all SDK state lives on this one object.
     */
    private static GameUSDK instance;
    /**
     * 当前用户
     */
    private GameUser gameUser = new GameUser();
    /**
     * SDK 配置文件参数
     */
    private GameUParams gameUParams;
    /**
     * 游戏 Data参数
     */
    private GameUGameData gameUGameData;
    /**
     * Decimal text of the SDK.GAMEID meta-data int, set by initParamsFromMetaData; empty until
     * then.
     */
    private String appId = "";
    /**
     * Decimal text of the SQH5SDK.appid meta-data int; initConfigFromAssets appends it to the
     * "android.game." prefix when no version alias is configured.
     */
    private String cynoNoId = "";
    /**
     * Child game id handed to the game: c_game_id by default, replaced by VERSION_ALIAS_ID when
     * that value is all digits.
     */
    private String outChildGameID = "";
    /**
     * Read from SDK.APPKEY meta-data with getString, so it is null when the key is absent.
     */
    private String appKey = "";
    /**
     * Device UUID from DeviceUUIDFactory, filled by initConfigFromAssets and returned by
     * getClientId.
     */
    private String clientId = "";


    /**
     * 是否来自 h5
     */
    private boolean isFromH5 = false;
    /**
     * Holds the wrapper built in setSwitchAccountListener, not the game's own listener.
     */
    private GameUSwitchAccountListener switchAccountListener;

    /**
     * Stored and returned as given, with no wrapping.
     */
    private GameUBindAccountListener bindAccountListener;

    /**
     * Shared by initRequest and checkPackageRequest to flatten request models into string maps and
     * to parse the response data.
     */
    private final Gson gson = new Gson();

    /**
     * 初始化接口返回内容
     */
    private GameURespOfInit initResp;

    /**
     * 渠道ID
     */
    private String pid = PID_DEFAULT;

    /**
     * Falls back to pid when UNION_PID_INTERCEPTOR is not configured.
     */
    private String interceptorPid = PID_DEFAULT;

    /**
     * 包白名单检测请求结果
     */
    private PackageCheckState packageCheckState = PackageCheckState.PENDING;
    /**
     * 包白名单检测回调消息
     */
    private String packageCheckMsg = "";
    /**
     * 在包检测异步请求过程中，可能会出现游戏直接调用登录方法，此时需要挂起等待包检测完成，然后再走登录逻辑
     */
    private GameULoginListener pendingLoginListener;

    /**
     * Created on first use by getAdPlugin; initRequest can switch ad support off on it when the
     * server ad config has state 0.
     */
    private GameUSDKAdPlugin mGameUSDKAdPlugin;

    private GameUSDKSharePlugin mGameUSDKSharePlugin;

    /**
     * Guard for initPlugs, so onCreate and init can both call it and the proxy plugins still load
     * only once.
     */
    private boolean isPluginLoaded = false;

    /**
     * Private so instances only come from getInstance; it applies the debug flag to LoggerU before
     * anything logs.
     */
    private GameUSDK() {
        LoggerU.setDebug(GameUSDKCheckList.isDebug);
    }


    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized GameUSDK getInstance() {
        if (instance == null) {
            instance = new GameUSDK();
        }
        return instance;
    }

    /**
     * Old entry point; it delegates with a null Activity.
     */
    @Override
    @Deprecated
    public void onCreate(Bundle savedInstanceState) {
        onCreate(null, savedInstanceState);
    }

    /**
     * Posts the create event and loads the plugins before forwarding, so the user proxy has its
     * plugin in place; the splash goes up last, and any exception is reported rather than thrown
     * to the game.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        try {
            EventManager.postEvent(2001, null);
            initPlugs();
            GameUProxyUser.getInstance().onCreate(activity, savedInstanceState);
            addSplashView(activity);
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_ON_CREATE, e);
        }
    }

    /**
     * A missing or empty splash.cfg only logs a warning and shows no splash; otherwise the splash
     * is shown first and its messages are set afterwards.
     */
    private void addSplashView(Activity activity) {
        String splashInfo = SDKTools.readConfig2Str(activity, "splash.cfg");
        if (TextUtils.isEmpty(splashInfo)) {
            LoggerU.w("\u95ea\u5c4f\u672a\u914d\u7f6e");
            return;
        }
        LoggerU.i("\u95ea\u5c4f\u5185\u5bb9\uff1a\n" + splashInfo);
        GameUSDKSplashView splashView = new GameUSDKSplashView(activity);
        splashView.show();
        splashView.setMsgs(splashInfo);
    }

    public GameUSwitchAccountListener getSwitchAccountListener() {
        return switchAccountListener;
    }

    /**
     * Wraps the game listener so a logout success clears the quality-report unique user and posts
     * an event before the game hears of it; failures pass straight through, and the listener must
     * not be null because the wrapper calls it directly.
     */
    public void setSwitchAccountListener(final GameUSwitchAccountListener listener) {
        this.switchAccountListener = new GameUSwitchAccountListener() {
            @Override
            public void logoutSuccess() {
                // 登出成功，重置用户唯一标识为 null
                AppQualityManager.setUniqueUser(null);
                EventManager.postEvent(6131, null);
                listener.logoutSuccess();
            }

            @Override
            public void logoutFail(int code, String errMsg) {
                listener.logoutFail(code, errMsg);
            }
        };
    }

    /**
     * 设置绑定账号接口
     * @param listener
     */
    public void setBindAccountListener(GameUBindAccountListener listener) {
        this.bindAccountListener = listener;
    }
    /**
     * 获取绑定账号接口
     * @return GameUBindAccountListener
     */
    public GameUBindAccountListener getBindAccountListener(){
        return this.bindAccountListener;
    }

    /**
     * Loads the meta-data and asset config with a listener that ignores both callbacks, so a
     * failure reported through initFail is dropped here, while the IllegalArgumentException from
     * initParamsFromMetaData is caught and reported below; listener.onSuccess fires only when the
     * agreement is confirmed.
     */
    public void showAgreementDialog(final Context context, final GameUAgreementListener listener) {
        try {
            // 1.初始化配置文件中的参数
            GameUInitListener initListener = new GameUInitListener() {
                @Override
                public void initSuccess() {
                }

                @Override
                public void initFail(int code, String msg) {
                }
            };

            initParamsFromMetaData(context, initListener);
            initConfigFromAssets(context, initListener);

            // 展示隐私协议弹窗
            AntiAddictionManager.getInstance().showAgreementDialog(context, () -> listener.onSuccess());
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_SHOW_AGREEMENT_DIALOG, e);
        }
    }

    @Override
    public void init(final Context context, final GameUInitListener listener) {
        // Stored first because later steps and the async callbacks reach it through getContext.
        this.mContext = context;
        SelfCheckManager.init(context.getApplicationContext());
        HashMap<String, String> extra = new HashMap<>();
        extra.put("smd", CommonUtils.getApkSignatureMD5(context));
        EventManager.postEvent(6010, extra);

        // Wrapper that calls the game listener first and posts the outcome event afterwards; only
        // paths that go through it produce the init success or fail events.
        GameUInitListener initListener = new GameUInitListener() {
            @Override
            public void initSuccess() {
                listener.initSuccess();
                EventManager.postEvent(6011, null);
            }

            @Override
            public void initFail(int code, String msg) {
                listener.initFail(code, msg);
                HashMap<String, String> initFailExtra = new HashMap<>();
                initFailExtra.put("code", "" + code);
                initFailExtra.put("msg", msg);
                EventManager.postEvent(6012, initFailExtra);
            }
        };

        // 1.初始化配置文件中的参数
        initParamsFromMetaData(context, initListener);
        // Must follow initParamsFromMetaData because a derived c_game_id uses getCynoNoId; it also
        // sets the pid that checkPackageRequest tests. Nothing guards the meta-data step here, so
        // missing meta-data makes init throw IllegalArgumentException to the caller.
        initConfigFromAssets(context, initListener);

        // Everything below waits for onConfirm, so none of these components start until the user
        // accepts the agreement.
        AntiAddictionManager.getInstance().showAgreementDialog(context, new GameUSDKAgreementDialog.AgreementDialogCallback() {
            @Override
            public void onConfirm() {
                DmManager.init(context.getApplicationContext());
                try {
                    PermissionsManager permissionsManager = PermissionsManager.getInstance();
                    permissionsManager.setFollowSystemFontSize(false);
                    permissionsManager.setPermissionsRequestRationaleViewHolder(new SQPermissionsRequestRationaleViewHolder(true));

                    // 2.初始化bugly
                    initBugly(context);

                    // Runs before initDeviceInfoAndAppQuality because initAppQuality reads
                    // key_first_launch_time, which is only written here on the first launch.
                    markFirstLaunch();

                    // 3.初始化设备信息及APP质量
                    initDeviceInfoAndAppQuality(context);

                    // 4.初始化HTTPDNS
                    initHttpDns(context);

                    // initRequest and checkPackageRequest both return at once and answer
                    // asynchronously; the init response skips its work only if the package check
                    // has already recorded LIMIT by the time it arrives.
                    initRequest(context);

                    // 5.发起服务端白名单请求
                    checkPackageRequest(context);

                    // Has no effect if onCreate already loaded the plugins.
                    initPlugs();

                    EventManager.enableEvent();

                    // Receives the wrapped listener, so the user plugin's result also produces the
                    // init success or fail event.
                    GameUProxyUser.getInstance().init(context, initListener);

                    // 初始化推送管理者
                    PushManager.getInstance().init(GameUSDKApplicationProxy.getInstance().getApplication(), "com.game.usdk.plugin.getui.GTPush");

                    // 初始化分享请求管理
                    ShareRequestManager.getInstance().init(context);

                    // 显示自检悬浮按钮
                    SelfCheckManager.showSelfCheckFloatButton((Activity) context);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Failures in this block call the game's raw listener, not initListener, so no
                    // init-fail event is posted for them, only the quality report.
                    if (listener != null) {
                        listener.initFail(-1, "\u63a5\u53e3\u5f02\u5e38");
                    }
                    AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_INIT, e);
                }
            }
        });
    }

    /**
     * Needs the channel saved by initConfigFromAssets; a missing channel passes an empty child
     * game id. The callback parses the string ids to int and only logs when one is not numeric.
     * NetworkUtils then takes the OkHttp client built by SQHttpDns, so SQHttpDns must be
     * initialised first.
     */
    private void initHttpDns(Context context) {
        GameUChannel channel = DataReportManager.getInstance().getGameChannel();
        SQHttpDns.getInstance().init(
                context,
                GameUSDK.getInstance().getAppId(),
                getCynoNoId(),
                channel != null ? channel.c_game_id : "",
                GameUSDK.getInstance().getPlatformId(),
                UserInformation.getInstance().getData_device_code(),
                "3.19.14",
                LocalUtil.getPackageVersionName(context),
                (parentId, eventId, map) -> {
                    try {
                        AppQualityManager.report(Integer.parseInt(parentId), Integer.parseInt(eventId), map);
                    } catch (Exception e) {
                        Logger.e("HttpDns APP\u8d28\u91cf\u4e0a\u62a5\u5f02\u5e38: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
        );
        NetworkUtils.getInstance().init(SQHttpDns.getInstance().initOkHttpClient());
    }


    /**
     * The DB flag defaults to 1, so crash reporting starts on the first launch. A switch-off sent
     * in an init response is saved to the DB and only takes effect on the next launch. The library
     * is found by reflection, so apps without it just log and go on.
     */
    private void initBugly(Context context) {
        // bugly 开关检测
        int buglyState = DBUtil.getInteger(getContext(), "db_usdk_game", "key_sp_bugly_state", 1);
        LoggerU.i("[initBugly] bugly state in db: " + buglyState);
        if (buglyState != 1) {
            return;
        }
        Bundle metaData = SDKTools.getMetaData(context);
        LoggerU.i("[initBugly] bugly app id metaData: " + metaData);
        if (metaData == null || !metaData.containsKey(BUGLY_APP_ID_KEY)) {
            return;
        }
        String buglyAppId = metaData.getString(BUGLY_APP_ID_KEY);
        LoggerU.i("[initBugly] bugly app id: " + buglyAppId);
        if (TextUtils.isEmpty(buglyAppId)) {
            // 获取不到 app id，不初始化bugly
            return;
        }

        try {
            Class<?> buglyCls = Class.forName("com.tencent.bugly.crashreport.CrashReport");
            Method initCrashReportMethod = buglyCls.getMethod("initCrashReport", Context.class, String.class, boolean.class);
            initCrashReportMethod.invoke(null, context, buglyAppId, false);
        } catch (ClassNotFoundException e) {
            LoggerU.e("Bugly not integrated.");
        } catch (NoSuchMethodException e) {
            LoggerU.e("Method CrashReport.initCrashReport(Context, String, boolean) not found.");
        } catch (Throwable throwable) {
            LoggerU.e("invoke CrashReport.initCrashReport() failed.");
            throwable.printStackTrace();
        }
    }

    /**
     * Flattens GameUInitParams into a string map through a JSON round trip and posts it. On
     * success the response is kept in initResp and drives the saved crash-report flag, the update
     * and notice dialogs, the ad switch and the escape domain list. onError and onNetError only
     * log, with no retry, and leave initResp as it was.
     */
    private void initRequest(Context context) {
        GameUInitParams initParams = new GameUInitParams(context);
        String params_json = gson.toJson(initParams);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> reqMap = gson.fromJson(params_json, type);

        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(context, false);
        sdkNetworkApi.postRequest("https://gameapi.example/index.php?c=app-pakageinfo", reqMap, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LoggerU.i("[init] resp Success, data:" + data + ",msg:" + msg);
                try {
                    initResp = gson.fromJson(data, GameURespOfInit.class);
                    LoggerU.d("initResp:" + gson.toJson(initResp));
                    // A null parse result, as for null or empty data, stops here before any
                    // setting is applied.
                    if (initResp == null) {
                        LoggerU.e("GameUSDK [init] failed, initResp is NULL");
                        return;
                    }
                    LoggerU.i("initResp:" + initResp.toString());
                    // When the package is limited, the DB flag, dialogs, ad switch and domains
                    // from this response are all skipped.
                    if (packageCheckState == PackageCheckState.LIMIT) {
                        LoggerU.e("GameUSDK [init] request failed, packageCheckState is PackageCheckState.LIMIT");
                        return;
                    }
                    /* 聚合sdk bugly配置 保存在DB */
                    int buglyState = 1;
                    if (initResp.getBuglyConfig() != null && initResp.getBuglyConfig().state == 0) {
                        buglyState = 0;
                    }
                    DBUtil.setInteger(getContext(), "db_usdk_game", "key_sp_bugly_state", buglyState);
                    LoggerU.i("initResp, bugly state=" + buglyState);
                    /* 页面展示 */
                    // 更新弹窗
                    try {
                        if (initResp.getUpdateConfig() != null && !TextUtils.isEmpty(initResp.getUpdateConfig().updateUrl)) {
                            String updateMsg = initResp.getUpdateConfig().updateMsg;
                            String updateUrl = initResp.getUpdateConfig().updateUrl;
                            GameUSDKUpdateDialog updateDialog = new GameUSDKUpdateDialog(getContext());
                            updateDialog.show();
                            updateDialog.setUpdateUrl("" + updateUrl);
                            updateDialog.setUpdateMsg("" + updateMsg);
                        }
                    } catch (Exception e) {
                        LoggerU.e("\u805a\u5408SDK\u89e3\u6790\u66f4\u65b0\u914d\u7f6e\u5f02\u5e38\uff01");
                        e.printStackTrace();
                    }
                    // 公告弹窗
                    if (initResp.getNoticeConfig() != null && !TextUtils.isEmpty(initResp.getNoticeConfig().msg)) {
                        String noticeTitle;
                        // An empty server title falls back to the built-in default title string.
                        if (TextUtils.isEmpty(initResp.getNoticeConfig().title)) {
                            noticeTitle = "\u516c\u544a";
                        } else {
                            noticeTitle = initResp.getNoticeConfig().title;
                        }
                        GameUSDKNoticeDialog noticeDialog = new GameUSDKNoticeDialog(getContext());
                        noticeDialog.show();
                        noticeDialog.setTitle(noticeTitle);
                        noticeDialog.setNoticeMsg("" + initResp.getNoticeConfig().msg);
                    }
                    /* 开关控制 */
                    // 广告控制
                    if (initResp.getAdConfig() != null && initResp.getAdConfig().state == 0) {
                        GameUSDK.getInstance().getAdPlugin().setSupportAd(false);
                    }
                    /* 域名 */
                    if (initResp.getDomainConfig() != null) {
                        SQHttpDns.getInstance().saveEscapeHostList(initResp.getDomainConfig().domain);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, String message, String data) {
                LoggerU.e("GameUSDK [init] failed,code:" + code + ",msg:" + message);
            }

            @Override
            public void onNetError(String errorMsg) {
                LoggerU.e("GameUSDK [init] failed,msg:" + errorMsg);
            }
        });

    }

    /**
     * 检测 pid 是否属于被限制名单
     *
     * @param context
     */
    private void checkPackageRequest(Context context) {
        // The check fails open: success without the limit flag, a parse error, a server error and
        // a network error all leave the state UNLIMITED, and only code 1 with pkg_limit 1 sets
        // LIMIT. Every outcome replays a parked login, and since the state is no longer PENDING,
        // that call takes the LIMIT or UNLIMITED branch instead of parking again.
        LoggerU.i("GameUSDK [checkPackage] request start");
        if (PID_DEFAULT.equals(pid)) {
            packageCheckState = PackageCheckState.UNLIMITED;
            LoggerU.i("GameUSDK [checkPackage] pid is default, dont request");
            return;
        }

        GameUReqOfSdkConfig req = new GameUReqOfSdkConfig(context);
        String params_json = gson.toJson(req);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> reqMap = gson.fromJson(params_json, type);

        HashMap<String, String> extDataMap = new HashMap<>();
        extDataMap.put("request_data", req.toString());
        // The quality report goes out before the request, so a start event always precedes its
        // success or fail report.
        AppQualityManager.report(AppQualityEvent.SDK_CONFIG_REQUEST_START, extDataMap);

        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(context, false);
        sdkNetworkApi.postRequest("https://gapimyh5.example/api/v1/sdk_config", reqMap, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                // Set before parsing so a parse failure or a code other than 1 still lets login
                // through.
                packageCheckState = PackageCheckState.UNLIMITED;

                HashMap<String, String> extDataMap = new HashMap<>();
                extDataMap.put("code", "" + code);
                extDataMap.put("message", msg);
                extDataMap.put("data", data);
                AppQualityManager.report(AppQualityEvent.SDK_CONFIG_REQUEST_SUCCESS, extDataMap);
                if (code == 1 && data != null) {
                    try {
                        GameURespOfSdkConfig resp = gson.fromJson(data, GameURespOfSdkConfig.class);
                        if (resp.pkg_limit == 1) {
                            // 命中该标记，表示：游戏包被限制，不允许登录
                            packageCheckState = PackageCheckState.LIMIT;
                            packageCheckMsg = resp.pkg_limit_tips;
                            // Shows the limit tip and QR code on the UI thread; the replay below
                            // then reaches the LIMIT branch of login, which gives the game
                            // listener no callback.
                            showVerificationFailedDialog(packageCheckMsg, resp.pkg_qr_code);
                        }
                    } catch (Exception e) {
                        // Only the message changes; the state set above stays UNLIMITED.
                        packageCheckMsg = "\u6570\u636e\u89e3\u6790\u5f02\u5e38";
                        LoggerU.e("GameUSDK [checkPackage] \u6570\u636e\u89e3\u6790\u5f02\u5e38: " + e.getMessage());
                    }
                }

                // Only one login is kept while the check is pending: a second login call before
                // the answer replaces the first listener. The field is cleared after the replay,
                // so it runs at most once.
                if (pendingLoginListener != null) {
                    login(getContext(), pendingLoginListener);
                    pendingLoginListener = null;
                }
            }

            @Override
            public void onError(int code, String message, String data) {
                packageCheckState = PackageCheckState.UNLIMITED;
                packageCheckMsg = message;

                HashMap<String, String> extDataMap = new HashMap<>();
                extDataMap.put("err_code", "" + code);
                extDataMap.put("err_message", message);
                extDataMap.put("err_data", data);
                AppQualityManager.report(AppQualityEvent.SDK_CONFIG_REQUEST_FAIL, extDataMap);
                LoggerU.e("GameUSDK [checkPackage] onError,code:" + code + ",msg:" + message);
                if (pendingLoginListener != null) {
                    login(getContext(), pendingLoginListener);
                    pendingLoginListener = null;
                }
            }

            @Override
            public void onNetError(String errorMsg) {
                packageCheckState = PackageCheckState.UNLIMITED;

                HashMap<String, String> extDataMap = new HashMap<>();
                extDataMap.put("err_net_message", errorMsg);
                AppQualityManager.report(AppQualityEvent.SDK_CONFIG_REQUEST_FAIL, extDataMap);
                LoggerU.e("GameUSDK [checkPackage] onNetError,msg:" + errorMsg);
                if (pendingLoginListener != null) {
                    login(getContext(), pendingLoginListener);
                    pendingLoginListener = null;
                }
            }
        });
    }

    /**
     * key_is_first defaults to true, so the first launch stores the time in whole seconds as a
     * string, e.g. 1700000000123 ms becomes "1700000000". Later launches leave it unchanged.
     */
    private void markFirstLaunch() {
        boolean isFirst = DBUtil.getBoolean(getContext(), "db_usdk_game", "key_is_first", true);
        if (isFirst) {
            DBUtil.setBoolean(getContext(), "db_usdk_game", "key_is_first", false);
            DBUtil.setString(getContext(), "db_usdk_game", "key_first_launch_time", "" + System.currentTimeMillis() / 1000);
        }
    }

    /**
     * The OAID listener is registered before DeviceInfo.init so that events raised during init are
     * reported. initOaid first uses the cached MSA cert, and checkCert may call initOaid again
     * with the cert it checks. The OAID arrives asynchronously; its elapsed time is measured from
     * startTime and the id is stored in DataReportManager, where getOAID reads it.
     */
    private void initDeviceInfoAndAppQuality(Context context) {
        DeviceInfo.setOnOaidEventListener(new OnOaidEventListener() {
            @Override
            public void onMsaOaidInitSuccess(int code, String msg) {
                LoggerU.d("Msa Oaid init success, code=" + code + ", msg=" + msg);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("resultCode", String.valueOf(code));
                extra.put("msg", msg);
                AppQualityManager.report(AppQualityEvent.OAID_MAS_INIT_SUCCESS, extra);
            }

            @Override
            public void onMsaOaidInitFailed(int code, String msg) {
                LoggerU.d("Msa Oaid init failed, code=" + code + ", msg=" + msg);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("resultCode", String.valueOf(code));
                extra.put("msg", msg);
                AppQualityManager.report(AppQualityEvent.OAID_MAS_INIT_FAILED, extra);
            }

            @Override
            public void onMsaGetOaidSuccess(String oaid, boolean isSupported, boolean isLimited, long costTimeMs) {
                LoggerU.d("Msa get Oaid success, oaid=" + oaid + ", isSupported=" + isSupported + ", isLimited=" + isLimited + ", costTimeMs=" + costTimeMs);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("oaid", oaid);
                extra.put("isSupported", String.valueOf(isSupported));
                extra.put("isLimited", String.valueOf(isLimited));
                extra.put("costTimeMs", String.valueOf(costTimeMs));
                AppQualityManager.report(AppQualityEvent.OAID_GET_MAS_OAID_SUCCESS, extra);
            }

            @Override
            public void onMsaGetOaidFailed(boolean isSupported, boolean isLimited, String message, long costTimeMs) {
                LoggerU.d("Msa get Oaid failed, isSupported=" + isSupported + ", isLimited=" + isLimited + ", costTimeMs=" + costTimeMs + ", msg=" + message);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("isSupported", String.valueOf(isSupported));
                extra.put("isLimited", String.valueOf(isLimited));
                extra.put("costTimeMs", String.valueOf(costTimeMs));
                extra.put("msg", message);
                AppQualityManager.report(AppQualityEvent.OAID_GET_MAS_OAID_FAILED, extra);
            }

            @Override
            public void onSqGetOaidSuccess(String oaid, String msg, long costTimeMs) {
                LoggerU.d("Sq get Oaid success, oaid=" + oaid + ", costTimeMs=" + costTimeMs + ", msg=" + msg);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("oaid", oaid);
                extra.put("costTimeMs", String.valueOf(costTimeMs));
                extra.put("msg", msg);
                AppQualityManager.report(AppQualityEvent.OAID_GET_SQ_OAID_SUCCESS, extra);
            }

            @Override
            public void onSqGetOaidFailed(String msg, Throwable t, long costTimeMs) {
                // traceMessage stays empty when no Throwable is given, and so does the full stack
                // string built below.
                String traceMessage = "";
                if (t != null) {
                    traceMessage = t.getMessage();
                }
                LoggerU.d("Sq get Oaid failed, costTimeMs=" + costTimeMs + ", msg=" + msg + ", t=" + traceMessage);
                String trace = "";
                if (t != null) {
                    List<String> traceList = CrashHelper.getCrashStackTraceStringList(t);
                    trace = CrashHelper.getAllCrashStackTraceFromStringList(traceList);
                }
                HashMap<String, String> extra = new HashMap<>();
                extra.put("msg", msg);
                extra.put("costTimeMs", String.valueOf(costTimeMs));
                extra.put("throwable", trace);
                AppQualityManager.report(AppQualityEvent.OAID_GET_SQ_OAID_FAILED, extra);
            }

            @Override
            public void onGetOaidTimeout() {
                LoggerU.d("Get OAID timeout.");
                AppQualityManager.report(AppQualityEvent.OAID_GET_OAID_TIMEOUT);
            }

            @Override
            public void onCacheGetOaidSuccess(String oaid) {
                LoggerU.d("Cache get Oaid success, oaid:" + oaid);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("oaid", oaid);
                AppQualityManager.report(AppQualityEvent.OAID_GET_CACHED_OAID_SUCCESS, extra);
            }
        });
        DeviceInfo.init(context);
        DeviceInfo.initOaid(MsaManager.INSTANCE.getCert(context));
        // Runs after DeviceInfo.init and before the OAID is requested, so the OAID quality events
        // that follow have an initialised reporter.
        initAppQuality(context);
        MsaManager.INSTANCE.checkCert(context, DeviceInfo::initOaid);
        AppQualityManager.report(AppQualityEvent.OAID_GET_OAID_START);
        final long startTime = System.currentTimeMillis();
        DeviceInfo.getOAID(id -> {
            long costTimeMs = System.currentTimeMillis() - startTime;
            LoggerU.i("\u805a\u5408SDK\u83b7\u53d6\u5230OAID\uff1a" + id);
            // 获取OAID之后，上报APP质量事件
            DataReportManager.getInstance().setOAID(id);
            HashMap<String, String> extra = new HashMap<>();
            extra.put("costTimeMs", String.valueOf(costTimeMs));
            AppQualityManager.report(AppQualityEvent.OAID_GET_OAID_COST_TIME_MS, extra);
        });
        UserInformation.getInstance().initCellPhoneInfo(context);
    }

    /**
     * Gathers the ids the quality reporter tags events with. The activation time is the value
     * written by markFirstLaunch, and channel fields become empty strings when no channel has been
     * saved.
     */
    private void initAppQuality(Context context) {
        SdkInfo sdkInfo = SdkInfo.INSTANCE;
        String activationCode = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
        String activationTime = DBUtil.getString(context, "db_usdk_game", "key_first_launch_time");
        String sqActivationCode = sdkInfo.get("sq_activation_code");
        String sqSdkVersion = sdkInfo.get("sq_sdk_version");

        String guid = DataReportManager.getInstance().getGUID();
        GameUChannel channel = DataReportManager.getInstance().getGameChannel();
        String childGameId = channel != null ? channel.c_game_id : "";
        String referer = channel != null ? channel.referer : "";
        String refererParam = channel != null ? channel.referer_param : "";
        String mediaChannelId = sdkInfo.get("media_channel_id");
        AppQualityManager.init(
                context,
                true,
                activationCode,
                activationTime,
                sqActivationCode,
                "3.19.14",
                sqSdkVersion,
                getPlatformId(),
                getAppId(),
                guid,
                childGameId,
                referer,
                refererParam,
                mediaChannelId);
    }

    /**
     * Loads the user and pay proxy plugins once; later calls return at the flag.
     */
    private void initPlugs() {
        if (isPluginLoaded) {
            return;
        }
        GameUProxyUser.getInstance().initPlugin();
        GameUProxyPay.getInstance().initPlugin();
        isPluginLoaded = true;
    }

    /**
     * Resolves pid and interceptorPid from config_sdk.properties, fills the shared GameUChannel
     * from channel.cfg with per-key defaults, works out c_game_id, outChildGameID, fx_c_game_id
     * and clientId, then saves the channel back to DataReportManager. The listener parameter is
     * not used.
     */
    public GameUParams initConfigFromAssets(Context context, GameUInitListener listener) {
        Map<String, String> configs = SDKTools.getAssetPropConfig(context, "config_sdk.properties");
        gameUParams = new GameUParams(configs);

        pid = gameUParams.getString("UNION_PID");
        interceptorPid = gameUParams.getString("UNION_PID_INTERCEPTOR");

        if (TextUtils.isEmpty(pid)) {
            pid = PID_DEFAULT;
            LoggerU.e("pid not config, DEFAULT value be set ! => " + pid);
        }
        if (TextUtils.isEmpty(interceptorPid)) {
            interceptorPid = pid;
            LoggerU.w("interceptorPid not config, set pid  ! => " + interceptorPid);
        }

        LoggerU.i("pid  => " + pid + ",interceptorPid:" + interceptorPid);

        // The saved channel object is reused, so fields filled on an earlier call, such as pt_type
        // and c_game_id, carry over when this runs twice, as it does with showAgreementDialog
        // followed by init.
        GameUChannel gameChannel = DataReportManager.getInstance().getGameChannel();
        if (gameChannel == null) {
            gameChannel = new GameUChannel();
        }
        Properties prop = SDKTools.readPropertites(context, "channel.cfg");
        gameChannel.third_platform = prop.getProperty("THIRD_PLATFORM", "");
        gameChannel.pt_code = prop.getProperty("PT_CODE", "h5yx");
        gameChannel.browser = prop.getProperty("BROWSER", "");
        gameChannel.plat_form = prop.getProperty("PLAT_FORM", "h5sdk");

        gameChannel.referer_type = prop.getProperty("REFERER_TYPE", "h503");
        // pid is already resolved above, so the default referer is the final pid; getPlatformId
        // also posts its event here.
        gameChannel.referer = prop.getProperty("REFERER", getInstance().getPlatformId());
        gameChannel.referer_param = prop.getProperty("REFERER_PARAM", "jhsdk");
        gameChannel.ad_param = prop.getProperty("AD_PARAM", "jhsdk");
        gameChannel.ad_type = prop.getProperty("AD_TYPE", "");

        gameChannel.bid = prop.getProperty("BID", "");
        gameChannel.lid = prop.getProperty("LID", "");

        String ptTypeFromConfig = gameUParams.getString("PT_TYPE");
        LoggerU.i(" get PT_TYPE from config:" + ptTypeFromConfig);
        // Precedence for pt_type: a value already on the channel wins; next comes PT_TYPE from
        // config, unless it is empty or the text null in any case; otherwise "2".
        if (TextUtils.isEmpty(gameChannel.pt_type)) {
            if (!TextUtils.isEmpty(ptTypeFromConfig) && !ptTypeFromConfig.toLowerCase().equals("null")) {
                LoggerU.i(" set PT_TYPE from config:" + ptTypeFromConfig);
                gameChannel.pt_type = ptTypeFromConfig;
            }
        }
        if (TextUtils.isEmpty(gameChannel.pt_type)) {
            LoggerU.i("\n get PT_TYPE is null, set PT_TYPE default!\n");
            gameChannel.pt_type = "2";
        }

        String data_version_alias = prop.getProperty("VERSION_ALIAS", "");
        String data_version_alias_id = prop.getProperty("VERSION_ALIAS_ID", "");
        // Only derived when empty. With no alias it is "android.game." plus cynoNoId. An alias
        // containing a dot is used as is; otherwise the prefix is added, e.g. alias abc gives
        // android.game.abc.
        if (TextUtils.isEmpty(gameChannel.c_game_id)) {
            String prefix_cgameid = "android.game.";
            if (TextUtils.isEmpty(data_version_alias)) {
                gameChannel.c_game_id = prefix_cgameid + getInstance().getCynoNoId();
            } else {
                if (data_version_alias.contains(".")) {
                    gameChannel.c_game_id = data_version_alias;
                } else {
                    gameChannel.c_game_id = prefix_cgameid + data_version_alias;
                }
                // For this pid with the ad install channel, the result is always prefix plus alias
                // plus "_ad", even when the alias contained a dot. getMetaData is assumed to
                // return a non-null Bundle here.
                if ("huawei".equals(pid)) {
                    Bundle metaData = SDKTools.getMetaData(context);
                    String installChannel = metaData.getString("install_channel", "");
                    LoggerU.i("\u534e\u4e3a\u5305\uff0cinstallChannel\uff1a" + installChannel);
                    if (HUAWEI_AD_CHANNEL.equals(installChannel)) {
                        gameChannel.c_game_id = prefix_cgameid + data_version_alias + "_ad";
                        LoggerU.i("\u534e\u4e3a\u5e7f\u544a\u5305\uff0cc_game_id\uff1a" + gameChannel.c_game_id);
                    }
                }
            }

            // When the device platform is the literal "yyb", the package name replaces any value
            // set above.
            if (DataReportManager.getInstance().getDevicePlatform().equals("yyb")) {
                gameChannel.c_game_id = context.getPackageName();
            }
        }

        outChildGameID = gameChannel.c_game_id;
        clientId = DeviceUUIDFactory.getInstance(context).getDeviceUUID();

        // An all-digit alias id overrides only the external id; with alias abc and alias id 123,
        // c_game_id stays android.game.abc while outChildGameID and fx_c_game_id become 123.
        if (!TextUtils.isEmpty(data_version_alias_id) && TextUtils.isDigitsOnly(data_version_alias_id)) {
            outChildGameID = data_version_alias_id;
        }

        gameChannel.fx_c_game_id = outChildGameID;

        LoggerU.i("gameusdk gameid: " + getAppId() + " ,innerChildGameID: " + gameChannel.c_game_id + ",outChildGameID: " + outChildGameID + ",pt_type: " + gameChannel.pt_type);

        DataReportManager.getInstance().setGameChannel(gameChannel);

        return gameUParams;
    }


    /**
     * Both ids are read with getInt and turned into text. Any exception, for example when the
     * application has no meta-data Bundle, is rethrown as IllegalArgumentException, which init
     * does not catch. The listener is only used for the empty-id failure.
     */
    public void initParamsFromMetaData(Context context, GameUInitListener listener) {

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);

            appId = "" + appInfo.metaData.getInt("SDK.GAMEID");
            appKey = appInfo.metaData.getString("SDK.APPKEY");
            cynoNoId = "" + appInfo.metaData.getInt("SQH5SDK.appid");
            // 判空
            if (TextUtils.isEmpty(appId)) {
                listener.initFail(-1, "SQH5SDK.appid must define in metaData.");
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("SDK.GAMEID must define in metaData");
        }
        LoggerU.d("initParamsFromMetaData -> id:" + appId);
    }

    public GameUParams getParams() {
        return gameUParams;
    }

    /**
     * Holds the last value passed to reportData; null before the first report.
     */
    public GameUGameData getGameUGameData() {
        return this.gameUGameData;
    }

    public GameUser getGameUser() {
        return gameUser;
    }

    public void setGameUser(GameUser gameUser) {
        this.gameUser = gameUser;
    }

    public String getAppKey() {
        return this.appKey;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getCynoNoId() {
        return this.cynoNoId;
    }

    /**
     * Posts the pay start event and sends a wrapped listener that forwards first and then posts
     * success or failure. An exception thrown while starting the payment reaches the game as
     * payFail(-1) with no fail event, only a quality report.
     */
    @Override
    public void pay(Context context, GameUOrder orderInfo, final GameUPayListener listener) {
        try {
            EventManager.postEvent(6040, null);
            GameUPayListener payListener = new GameUPayListener() {
                @Override
                public void paySuccess() {
                    listener.paySuccess();
                    EventManager.postEvent(6042, null);
                }

                @Override
                public void payFail(int code, String msg) {
                    listener.payFail(code, msg);
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("code", "" + code);
                    extra.put("msg", msg);
                    EventManager.postEvent(6043, extra);
                }
            };
            GameUProxyPay.getInstance().pay(context, orderInfo, payListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.payFail(-1, "\u63a5\u53e3\u5f02\u5e38");
            }
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_PAY, e);
        }
    }

    @Override
    public void manageAllSubscriptions(Context context) {
        try {
            GameUProxyPay.getInstance().manageAllSubscriptions(context);
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_MANAGE_ALL_SUBSCRIPTIONS, e);
        }
    }

    /**
     * The login event, carrying the current check state, is posted before branching. PENDING parks
     * the listener for checkPackageRequest to replay, LIMIT only logs and reports with no callback
     * to the game, and UNLIMITED forwards to the user proxy with a wrapper that posts success or
     * fail events.
     */
    @Override
    public void login(Context context, GameULoginListener listener) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("smd", CommonUtils.getApkSignatureMD5(context));
        extra.put("check_state", packageCheckState.name());
        EventManager.postEvent(6020, extra);
        LoggerU.i("call login()");
        switch (packageCheckState) {
            case PENDING:
                // 白名单检测请求未得到结果，挂起登录，等待检测结果返回之后再登录
                this.pendingLoginListener = listener;
                break;
            case LIMIT:
                // 该标记，表示：游戏包被限制，不允许登录
                LoggerU.e("\u5df2\u88ab\u9650\u5236\u767b\u5f55!");
                HashMap<String, String> extDataMap = new HashMap<>();
                extDataMap.put("err_message", "\u5df2\u88ab\u9650\u5236\u767b\u5f55");
                AppQualityManager.report(AppQualityEvent.SDK_LOGIN_FAIL_WHITE_LIST_LIMIT, extDataMap);
                break;
            case UNLIMITED:
                try {
                    GameULoginListener loginListener = new GameULoginListener() {
                        @Override
                        public void loginSuccess(GameUser gameUser) {
                            Log.i("GameUSDK", "debug info for acceptance: devicecode=" + CommonUtils.getUnionDeviceId(context) + ", uid=" + gameUser.getUid());
                            extra.put("check_state", packageCheckState.name());
                            listener.loginSuccess(gameUser);
                            PushManager.getInstance().notifyUserLoginSuccess();

                            // This new map shadows the outer extra, so the success event carries
                            // only the user fields.
                            HashMap<String, String> extra = new HashMap<>();
                            extra.put("uid", gameUser.getUid());
                            extra.put("uname", gameUser.getUname());
                            extra.put("token", gameUser.getToken());
                            extra.put("puid", gameUser.getPuid());
                            EventManager.postEvent(6021, extra);
                        }

                        @Override
                        public void loginFail(int code, String errMsg) {
                            listener.loginFail(code, errMsg);
                            HashMap<String, String> extra = new HashMap<>();
                            extra.put("code", "" + code);
                            extra.put("errMsg", errMsg);
                            EventManager.postEvent(6022, extra);
                        }
                    };
                    GameUProxyUser.getInstance().login(context, loginListener);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.loginFail(-1, "\u63a5\u53e3\u5f02\u5e38");
                    }
                    AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_LOGIN, e);
                }
                break;
        }
    }

    /**
     * Logout success clears the quality-report unique user before telling the game; a start
     * failure reaches the game as logoutFail(-1).
     */
    @Override
    public void logout(Context context, final GameULogoutListener listener) {
        try {
            EventManager.postEvent(6060, null);
            GameULogoutListener logoutListener = new GameULogoutListener() {
                @Override
                public void logoutSuccess() {
                    // 登出成功，重置用户唯一标识为 null
                    AppQualityManager.setUniqueUser(null);
                    listener.logoutSuccess();
                }

                @Override
                public void logoutFail(int code, String errMsg) {
                    listener.logoutFail(code, errMsg);
                }
            };
            GameUProxyUser.getInstance().logout(context, logoutListener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.logoutFail(-1, "\u63a5\u53e3\u5f02\u5e38");
            }
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_LOGOUT, e);
        }
    }

    /**
     * Stores the data, forwards it, then posts an event chosen by the data type; types other than
     * 1001 to 1004 are only forwarded. There is no try here, so a null argument or a proxy
     * exception reaches the caller.
     */
    @Override
    public void reportData(GameUGameData gameUGameData) {
        this.gameUGameData = gameUGameData;
        GameUProxyUser.getInstance().reportData(gameUGameData);

        HashMap<String, String> extra = new HashMap<>();
        extra.put("zoneId", gameUGameData.getZoneId());
        extra.put("zoneName", gameUGameData.getZoneName());
        int dataType = gameUGameData.getDataType();
        if (dataType == 1001) {
            EventManager.postEvent(6101, extra);
        } else if (dataType == 1002) {
            // wrapperRoleInfo adds role fields to the zone map for these three types; type 1001
            // sends zone fields only.
            EventManager.postEvent(6102, gameUGameData.wrapperRoleInfo(extra));
        } else if (dataType == 1003) {
            EventManager.postEvent(6103, gameUGameData.wrapperRoleInfo(extra));
        } else if (dataType == 1004) {
            EventManager.postEvent(6104, gameUGameData.wrapperRoleInfo(extra));
        }
    }

    @Override
    public void reportScene(String sceneNo) {
        try {
            GameUProxyUser.getInstance().reportScene(sceneNo);
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_REPORT_SCENE, e);
        }
    }

    /**
     * When SelfCheckManager.canExit() is false, nothing is forwarded and the exit listener gets no
     * callback.
     */
    @Override
    public void exit(Context context, final GameUExitListener listener) {
        try {
            if (SelfCheckManager.canExit()) {
                EventManager.postEvent(6050, null);
                GameUProxyUser.getInstance().exit(context, listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_EXIT, e);
        }
    }

    @Override
    public void postGiftCode(String giftCode) {
        // No try block, so proxy exceptions reach the caller.
        GameUProxyUser.getInstance().postGiftCode(giftCode);
    }

    @Override
    public void queryAntiAddiction(Context context, GameURealNameListener listener) {
        try {
            GameUProxyUser.getInstance().queryAntiAddiction(context, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(-1, "\u63a5\u53e3\u5f02\u5e38");
            }
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_QUERY_ANTI_ADDICTION, e);
        }
    }

    @Override
    public void realNameRegister() {
        GameUProxyUser.getInstance().realNameRegister();
    }

    /**
     * The ad feature is answered locally from the ad plugin; every other feature is asked of the
     * user proxy, and an exception there counts as unsupported.
     */
    @Override
    public boolean isFeatureSupported(int feature) {
        // 18：广告功能
        if (feature == 18) {
            return isAdFeatureSupported();
        }
        try {
            return GameUProxyUser.getInstance().isFeatureSupported(feature);
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_IS_FEATURE_SUPPORTED, e);
            return false;
        }
    }

    /**
     * Ad platform types 1, 2 and 3 count as supported; any other value, or any Throwable,
     * including one from getApplication, gives false.
     */
    private boolean isAdFeatureSupported() {
        try {
            GameUSDKAdPlugin adPlugin = getAdPlugin();
            Context context = GameUSDKApplicationProxy.getInstance().getApplication();
            int sdkType = adPlugin.getAdPlatform(context);
            switch (sdkType) {
                case 1:
                case 2:
                case 3:
                    return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as the two-argument form with no listener, so failures are only reported.
     */
    public void performFeature(int feature) {
        performFeature(feature, null);
    }

    @Override
    public void performFeature(int feature, GameUGoPageListener listener) {
        try {
            GameUProxyUser.getInstance().performFeature(feature, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.performFail(-1, "\u63a5\u53e3\u5f02\u5e38");
            }
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_PERFORM_FEATURE, e);
        }
    }

    /**
     * Same as the two-argument form with no listener.
     */
    public void openWebView(String url) {
        openWebView(url, null);
    }

    @Override
    public void openWebView(String url, GameUGoPageListener listener) {
        try {
            GameUProxyUser.getInstance().openWebView(url, listener);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.performFail(-1, "\u63a5\u53e3\u5f02\u5e38");
            }
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_OPEN_WEB_VIEW, e);
        }
    }

    /**
     * Returns whatever the OAID callback stored; before that callback runs, it returns what
     * DataReportManager held.
     */
    public String getOAID() {
        return DataReportManager.getInstance().getOAID();
    }

    /**
     * 游戏生命周期接口，需要透传给 sdk 内部的渠道
     */
    @Override
    public void onStart() {
        // Every lifecycle hook below follows one pattern: post its event, forward to the user
        // proxy, and report exceptions instead of throwing them into the game's Activity
        // callbacks.
        try {
            EventManager.postEvent(2003, null);
            GameUProxyUser.getInstance().onStart();
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_ON_START, e);
        }
    }

    @Override
    public void onPause() {
        try {
            EventManager.postEvent(2005, null);
            GameUProxyUser.getInstance().onPause();
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_ON_PAUSE, e);
        }
    }

    @Override
    public void onResume() {
        try {
            EventManager.postEvent(2004, null);
            GameUProxyUser.getInstance().onResume();
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_ON_RESUME, e);
        }
    }

    @Override
    public void onNewIntent(Intent newIntent) {
        try {
            EventManager.postEvent(2009, null);
            GameUProxyUser.getInstance().onNewIntent(newIntent);
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_ON_NEW_INTENT, e);
        }
    }

    @Override
    public void onStop() {
        try {
            EventManager.postEvent(2006, null);
            GameUProxyUser.getInstance().onStop();
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_ON_STOP, e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            EventManager.postEvent(2007, null);
            GameUProxyUser.getInstance().onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_ON_DESTROY, e);
        }
    }

    @Override
    public void onRestart() {
        try {
            EventManager.postEvent(2002, null);
            GameUProxyUser.getInstance().onRestart();
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_ON_RESTART, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            EventManager.postEvent(2008, null);
            GameUProxyUser.getInstance().onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_ON_ACTIVITY_RESULT, e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try {
            EventManager.postEvent(2011, null);
            GameUProxyUser.getInstance().onConfigurationChanged(newConfig);
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_ON_CONFIGURATION_CHANGED, e);
        }
    }

    /**
     * 处理权限申请后的回调信息，兼容老版本的方法名字
     *
     * @param requestCode  请求码
     * @param permissions  请求的权限名称数组
     * @param grantResults 权限允许结果数组 PackageManager.PERMISSION_GRANTED 表示允许
     */
    @Override
    @Deprecated
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        // Old misspelt name, kept only to forward to onRequestPermissionsResult.
        onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            EventManager.postEvent(2010, null);
            GameUProxyUser.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_ON_REQUEST_PERMISSIONS_RESULT, e);
        }
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Always false; no method is advertised.
        return false;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public String getPlatformId() {
        // Posts an event on every call, including the internal calls from initHttpDns,
        // initAppQuality and initConfigFromAssets.
        EventManager.postEvent(6133, null);
        return pid;
    }

    public String getChildGameId() {
        // Before initConfigFromAssets this is empty, so the error is logged, but the event is
        // still posted and the empty string is returned.
        String cGameID = "" + outChildGameID;
        if (TextUtils.isEmpty(cGameID)) {
            LoggerU.e("\u83b7\u53d6 c_game_id \u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u5728 init() \u540e\u8c03\u7528");
        }
        EventManager.postEvent(6132, null);
        return cGameID;
    }

    public String getClientId() {
        EventManager.postEvent(6134, null);
        return clientId;
    }

    public GameUChannel getGameChannel() {
        // When no channel has been saved yet it returns a fresh empty GameUChannel without storing
        // it, so changes to that object are lost.
        GameUChannel gameUChannel = DataReportManager.getInstance().getGameChannel();
        if (gameUChannel == null) {
            LoggerU.e("\u83b7\u53d6 Game Channel \u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u662f\u5426\u5728 init() \u540e\u8c03\u7528");
            return new GameUChannel();
        }
        return gameUChannel;
    }

    public boolean isFromH5() {
        return isFromH5;
    }

    public void setFromH5(boolean fromH5) {
        isFromH5 = fromH5;
    }

    public String getInterceptorPid() {
        return interceptorPid;
    }

    /**
     * Lazy and unsynchronised; meant for the same thread that set it up.
     */
    public GameUSDKAdPlugin getAdPlugin() {
        if (mGameUSDKAdPlugin == null) {
            mGameUSDKAdPlugin = new GameUSDKAdPlugin();
        }
        return mGameUSDKAdPlugin;
    }

    public GameUSDKSharePlugin getSharePlugin() {
        if (mGameUSDKSharePlugin == null) {
            mGameUSDKSharePlugin = new GameUSDKSharePlugin();
        }
        return mGameUSDKSharePlugin;
    }

    @Override
    public void reportEvent(int parentEventId, int childEventId, String msg, HashMap<String, String> extra) {
        // Ids must both be positive, e.g. (0, 5) only logs a warning and returns without reporting
        // anything.
        if (parentEventId <= 0 || childEventId <= 0) {
            LoggerU.w("reportEvent failed, parentEventId or childEventId must greater than 0, parentEventId=" + parentEventId + ", childEventId=" + childEventId);
            return;
        }

        // A non-empty msg is copied into extra under event_name, creating the map if the caller
        // passed null; that is the same map sent to the proxy and to the quality report.
        if (!TextUtils.isEmpty(msg)) {
            if (extra == null) {
                extra = new HashMap<>();
            }
            extra.put("event_name", msg);
        }

        // Proxy failures, including Errors, are swallowed so the quality report below always goes
        // out for valid ids.
        try {
            GameUProxyUser.getInstance().reportEvent(parentEventId, childEventId, msg, extra);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        AppQualityManager.report(parentEventId, childEventId, extra);
    }

    /**
     * Called from a network callback, so the dialog is built on the UI thread; a context that is
     * not an Activity means no dialog is shown, though the limit still blocks login.
     */
    private void showVerificationFailedDialog(String message, String qrcode_url) {
        if (mContext instanceof Activity) {
            ((Activity) mContext).runOnUiThread(() -> {
                GameUSDKVerificationDialog verificationDialog = new GameUSDKVerificationDialog(mContext);
                verificationDialog.setDialogTitle("\u6e29\u99a8\u63d0\u793a");
                verificationDialog.setMessage(message);
                verificationDialog.setImageUrl(qrcode_url);
                verificationDialog.show();
            });
        }
    }

    /**
     * No-op hook; the lookup hooks below return the default they receive.
     */
    public void beforeStartActivity(Activity activity, Intent intent) {
    }

    public ClassLoader getClassLoader(ClassLoader defaultClassLoader) {
        return defaultClassLoader;
    }

    public Resources getResources(Resources defaultResources) {
        return defaultResources;
    }

    public AssetManager getAssets(AssetManager defaultAssets) {
        return defaultAssets;
    }
}
