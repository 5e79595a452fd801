/*
 * Runs the anti-addiction flow for the logged-in account. A Timer polls a server endpoint, and
 * processAntiResponseData reads each response in a fixed order: the BS-model minor dialog, the
 * real-name checks, the anti-addiction dialog, and then face recognition. realNameAuthRequest
 * submits name and ID card and stores app_pst and xncd in preferences; each poll reads xncd back
 * and signs it with the request timestamp. Dialogs are kept in fields and reused, so repeated
 * responses update a dialog that is already visible instead of stacking new ones. startAuthPush
 * begins polling, and cancelAuthConfigTimerTask stops it and clears the current account's
 * first-request flag.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.event.SQEventManager;
import com.lanrato.h5gamessdk.model.DeviceInfo;
import com.lanrato.h5gamessdk.model.HelpContentType;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQAntiAddictionDialog;
import com.lanrato.h5gamessdk.view.SQBSAntiAddictionDialog;
import com.lanrato.h5gamessdk.view.SQBSInRealNameDialog;
import com.lanrato.h5gamessdk.view.SQBSRealNameDialog;
import com.lanrato.h5gamessdk.view.SQBindSecurePhoneDialog;
import com.lanrato.h5gamessdk.view.SQConfidentialInfoTipsDialog;
import com.lanrato.h5gamessdk.view.SQInRealNameDialog;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.EncUtil;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.cynono.anit.brush.manager.AntiBrushManager;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.cynono.face.recognition.network.ICallback;
import com.cynono.face.recognition.network.RecognitionResult;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 防沉迷管理类
 */
public class AntiAddictionManager {
    /**
     * Used when the response has no "rest" value. In handleFaceRecognitionResp any rest of -1 or
     * less is replaced by FACE_RECOGNITION_TIME_INTERVAL, so this value never becomes a real
     * delay.
     */
    private static final int FACE_RECOGNITION_TIME_INTERVAL_DEFAULT = -1; // 人脸验证间隔启动时刻默认值， 单位：秒
    private static final int FACE_RECOGNITION_TIME_INTERVAL = 300; // 人脸验证间隔启动时刻， 单位：秒
    /**
     * Multiplied by 1000 for the Timer period: 300 gives 300000 ms between polls.
     */
    private static final int AUTH_CONFIG_TIME_INTERVAL = 300; // 防沉迷句柄轮询间隔时刻， 单位：秒
    /**
     * Chosen over AUTH_CONFIG_TIME_INTERVAL when AccountManager reports the BS model: 5 gives a
     * 5000 ms poll period.
     */
    private static final int AUTH_CONFIG_TIME_INTERVAL_BS = 5; // BS版 防沉迷句柄轮询间隔时刻， 单位：秒
    /**
     * Appended to xncd and the request timestamp before MD5 hashing to form the "atsin" field in
     * requestAuthController.
     */
    private static final String KEY_ANTI_ADDCTION_API = "YOUR_ANTI_ADDICTION_API_KEY";
    /**
     * Created on the first getInstance call; every later call returns the same object, so dialog
     * fields and flags are shared by all callers.
     */
    private static AntiAddictionManager instance;
    private SQAntiAddictionDialog antiAddictionDialog;
    private SQInRealNameDialog inRealNameDialog;
    private SQRealNameDialog realNameDialog;
    private SQBindSecurePhoneDialog bindSecurePhoneDialog;
    private SQBSAntiAddictionDialog bsAntiAddictionDialog;
    private SQConfidentialInfoTipsDialog confidentialInfoTipsDialog;
    private String idCard;
    private String name;
    /**
     * Each handleFaceRecognitionResp overwrites this, and delayed tasks read it when they run. A
     * later response with face 0 therefore cancels a pending tips-delayed start.
     */
    private int face = 0; // 人脸验证类型，取值见 TYPE_FACE_RECOGNITION_*
    /**
     * In seconds. For the tips type it is clamped to at most 300, and a missing or negative value
     * becomes 300 before it is used as a delay.
     */
    private long restTime; // 倒计时启动人脸验证的剩余时间
    /**
     * Sent inverted as "entering": false sends 1 and true sends 0.
     */
    private boolean isEnterGame = false;
    private TimerTask authConfigTimerTask;
    /**
     * Bound to the main looper, so delayed dialog work runs on the UI thread even when a poll
     * response arrives elsewhere. cancelRecognitionDelay clears every pending post on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int SHOW_DIALOG_DELAY = 200;
    // 人脸验证类型
    private static final int TYPE_FACE_RECOGNITION_DEFAULT = 0; // 默认
    private static final int TYPE_FACE_RECOGNITION_TIPS = 1; // 提示验证
    private static final int TYPE_FACE_RECOGNITION_MUST = 2; // 必须验证
    private static final int TYPE_FACE_RECOGNITION_ACCOUNT_ERROR = 3; // 游戏内验证
    private static final int TYPE_FACE_RECOGNITION_SERVICE_CLOSE = 4; // 服务拒绝
    /**
     * Maps a login account to 1 once a poll has been sent for it. A missing entry makes the next
     * poll send "ruif" as 1.
     */
    private final HashMap<String, Integer> reqCtrFlagByAccountMap = new HashMap<String, Integer>();
    /**
     * Only checkBSAntiAddiction sets this true, so minor status 1 shows its dialog once per
     * instance.
     */
    private boolean isLimitGameTipsShowed; // 仅在初始化后显示一次 BS版防沉迷限制游戏
    /**
     * The account of the latest poll. cancelAuthConfigTimerTask removes this account's flag from
     * reqCtrFlagByAccountMap.
     */
    private String mCurrentLoginAccount = "";
    /**
     * Polling tasks run on this Timer's own thread, not on the main thread.
     */
    private Timer timer = new Timer("sdk_addiction_auth");
    /**
     * Set by startAuthPush and reset only when cancelAuthConfigTimerTask finds a task to cancel.
     * It keeps a second start from scheduling a parallel task.
     */
    private boolean isAuthConfigTimerRunning = false;

    private AntiAddictionManager() {
    }

    /**
     * Lazily creates the single instance on the first call and returns it on every call after
     * that.
     */
    public static AntiAddictionManager getInstance() {
        if (instance == null) {
            instance = new AntiAddictionManager();
        }
        return instance;
    }

    /**
     * 启动防沉迷轮询
     */
    public void startAuthPush(final Context context) {
        // A repeat start while a task is scheduled is ignored, so only one poll task runs at a
        // time.
        if (isAuthConfigTimerRunning) {
            Logger.w("authConfigTimer is Running, ignore!");
            return;
        }

        SQEventManager.postEvent(1036);

        // A fresh TimerTask is built on each start because a cancelled TimerTask cannot be
        // scheduled again. The task captures the context passed here for every later poll.
        authConfigTimerTask = new TimerTask() {
            @Override
            public void run() {
                requestAuthController(context);
            }
        };

        if (timer == null) {
            timer = new Timer();
        }
        Logger.i("startAuthPush() ...");
        isAuthConfigTimerRunning = true;
        // The first poll runs after 1 s. Later polls are spaced by the period, for example 1000 +
        // 5000 ms in the BS model or 1000 + 300000 ms otherwise.
        timer.schedule(authConfigTimerTask, 1000,
                (AccountManager.getInstance().isBSModel() ? AUTH_CONFIG_TIME_INTERVAL_BS : AUTH_CONFIG_TIME_INTERVAL) * 1000);
    }

    /**
     * 实名认证
     */
    public void realNameAuthRequest(final Context context, boolean needSendCoupon, String name,
                                    String idCard, final SQRealNameDialog.RealNameAuthCallBack realNameAuthCallBack) {
        // With a null context it returns without calling realNameAuthCallBack, so the caller gets
        // no result.
        if (context == null) {
            return;
        }

        Logger.i("realNameAuthRequest needSendCoupon:" + needSendCoupon);

        // 上次认证返回的 app_pst
        String app_pst = ApplicationPrefUtils.getString(context, "app_pst", "");

        // 正式开始请求
        final HashMap<String, Object> map = new HashMap<String, Object>();
        // The map stays final because the anti-brush path adds captcha fields to this same map and
        // sends it again.
        map.put("login_account", UserInformation.getInstance().getmUser().getLogin_account());
        map.put("st", 1);
        // Name and ID card are encrypted with EncUtil before sending, while the account goes in
        // plain form here.
        map.put("name", EncUtil.enc(name)); // 姓名
        map.put("idcard", EncUtil.enc(idCard)); // 身份证号
        // This is the app_pst stored by the last successful auth, or empty before one has
        // happened.
        map.put("app_pst", app_pst); // app_pst
        map.put("callback", ""); // 默认为空
        map.put("platform_id", 11);
        map.put("game_id", UserInformation.getInstance().getData_game_id());
        map.put("sub_game_id", UserInformation.getInstance().getData_c_game_id());
        map.put("sdkVersion", "4.9.22");
        // "1" only in the coupon-on-first-real-name case; otherwise it is empty.
        map.put("from", needSendCoupon ? "1" : ""); // 首次登陆完成实名，发券场景，传值为“1”，其它为空
        map.put("img_ver", "1.0");
        map.put("img_equipment", UserInformation.getInstance().getData_device_code());

        // Network errors go straight to authFail. Any reply goes to realNameAuthSuccess, which may
        // ask for a captcha and resend.
        DataCallback<JSONObject> requestCallback = new DataCallback<JSONObject>() {

            @Override
            public void callbackError(String error, Throwable throwable) {
                Logger.e("实名认证失败：" + error);
                realNameAuthCallBack.authFail(error, throwable);
            }

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                realNameAuthSuccess(context, paramObject, map, realNameAuthCallBack);
            }

        };

        RequestModel params = new RequestModel(UrlManager.getPlatformUrl().realnameAuthUrl(), map);
        // Uses the short-timeout request with a loading indicator, the same call the captcha retry
        // uses.
        DoRequestUtils.doRequestWithShortTimeoutAndLoading(context, requestCallback, params);
    }

    /**
     * 认证成功，处理认证结果
     */
    private void realNameAuthSuccess(Context context, JSONObject paramObject, HashMap map,
                                     final SQRealNameDialog.RealNameAuthCallBack realNameAuthCallBack) {
        Logger.i("realNameAuthSuccess success,paramObject=" + paramObject);
        // A null reply returns with no callback at all, so the caller sees neither success nor
        // failure.
        if (paramObject == null) {
            return;
        }
        try {
            int statusCode = paramObject.optInt("code");
            String msg = paramObject.optString("msg", "");

            // Codes 1 and 105 both count as success. authSuccess fires before "data" is read, so a
            // reply without data still reports success but stores nothing.
            if (statusCode == 1 || statusCode == 105) {// 认证成功

                realNameAuthCallBack.authSuccess(msg);

                JSONObject authResultObj = paramObject.optJSONObject("data");
                if (authResultObj == null) {
                    return;
                }

                // 保存app_pst:用于提交认证信息
                String appPst = authResultObj.optString("app_pst");
                // optString returns "" when the key is absent, so a reply without app_pst clears
                // the stored value.
                ApplicationPrefUtils.setString(context, "app_pst", appPst);

                // 保存xncd:防沉迷接口中会使用
                String xncd = authResultObj.optString("xncd");
                // requestAuthController reads this back as the "xncd" field and as part of the
                // "atsin" signature.
                ApplicationPrefUtils.setString(context, "xncd", xncd);

                // 检查领券结果
                String sendSuccessFlag = authResultObj.optString("send_res", "0");
                // send_res defaults to "0", so only an explicit "1" triggers couponSendSuccess.
                if ("1".equals(sendSuccessFlag)) {// 发券成功
                    realNameAuthCallBack.couponSendSuccess("");
                }
            } else if (statusCode == 201) {// 实名认证中
                Logger.e("实名认证中：" + msg);
                realNameAuthCallBack.authenticating();
            } else if (statusCode == 110403) {// 触发防刷
                Logger.e("实名认证，开启防刷");
                showTencentIdentifyCode(context, map, realNameAuthCallBack);
            } else {
                Logger.e("实名认证失败：" + msg);
                realNameAuthCallBack.authFail(msg, null);
            }

        } catch (Exception e) {
            e.printStackTrace();
            realNameAuthCallBack.authFail("", e);
        }
    }

    /**
     * 显示腾讯验证码页面
     */
    private void showTencentIdentifyCode(final Context context, final HashMap<String, Object> map,
                                         final SQRealNameDialog.RealNameAuthCallBack realNameAuthCallBack) {
        Logger.i("showTencentIdentifyCode，map:" + map);
        // If a captcha flow is already running, it returns without calling realNameAuthCallBack.
        if (AntiBrushManager.getInstance().isAntiBrushProcessing()) {
            Logger.i("正在处理防刷流程，不再重复处理");
            return;
        }

        AntiBrushManager.getInstance().showIdentifyCodePage(context, true, UserInformation.getInstance().getData_game_id(), UserInformation.getInstance().getData_c_game_id());
        // The identify callback is replaced on every call, so only the latest captcha result
        // resubmits.
        AntiBrushManager.getInstance().setIdentifyCallback(result -> {
            Logger.i("实名认证，防刷结果：" + result);
            // ret 0 means the captcha passed. The captcha app id, ticket and random string are
            // added to the map and the same URL is requested again. The reply goes back through
            // realNameAuthSuccess, so codes are handled exactly as on the first try.
            if (result != null && result.getRet() == 0) {
                // 请求认证
                map.put("img_appid", result.getAppId());
                map.put("img_ticket", result.getTicket());
                map.put("img_randstr", result.getRandStr());

                DataCallback<JSONObject> requestCallback = new DataCallback<JSONObject>() {

                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        Logger.i("实名认证，防刷通过，认证成功，paramObject：" + paramObject);
                        realNameAuthSuccess(context, paramObject, map, realNameAuthCallBack);
                    }

                    @Override
                    public void callbackError(String error, Throwable throwable) {
                        Logger.w("实名认证，防刷通过，认证失败，error：" + error);
                        realNameAuthCallBack.authFail(error, throwable);
                    }
                };

                RequestModel params = new RequestModel(UrlManager.getPlatformUrl().realnameAuthUrl(), map);
                DoRequestUtils.doRequestWithShortTimeoutAndLoading(context, requestCallback, params);
            } else if (result != null && 2 == result.getRet()) {
                // 腾讯验证码窗口被关闭，不做处理
            } else if (result != null) { // 腾讯验证错误
                // 提示网络错误，请重试
                String error = context.getString(ResourceMan.getStringId(context, SDKAppManager.getInstance().getResName("TENCENT_VERIFY_ERROR")), result.getRet());
                // Any other non-null ret is formatted into the localized error text and reported
                // through authFail. A null result is ignored.
                realNameAuthCallBack.authFail(error, null);
            }
        });
    }

    /**
     * 请求当前用户实名信息
     */
    public void requestRealNameState(final Context context, final DataCallback<JSONObject> realNameCallback) {
        // Returns silently on a null context, so realNameCallback is not called.
        if (context == null) {
            return;
        }

        String app_pst = ApplicationPrefUtils.getString(context, "app_pst", "");

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("login_account", UserInformation.getInstance().getmUser().getLogin_account());
        map.put("st", 1);
        // Empty name and ID card with check "1" ask only for the current status. The raw reply
        // goes straight to realNameCallback without parsing here.
        map.put("name", "");
        map.put("idcard", "");
        map.put("app_pst", app_pst);
        map.put("callback", ""); // 默认为空
        map.put("platform_id", 11);
        map.put("game_id", UserInformation.getInstance().getData_game_id());
        map.put("sub_game_id", UserInformation.getInstance().getData_c_game_id());
        map.put("sdkVersion", "4.9.22");
        map.put("from", "");
        map.put("check", "1"); // 只检测状态

        RequestModel params = new RequestModel(UrlManager.getPlatformUrl().realnameAuthUrl(), map);
        DoRequestUtils.doRequestWithShortTimeoutAndLoading(context, realNameCallback, params);
    }

    /**
     * 发送防沉迷轮询事件
     */
    public void requestAuthController(final Context context) {
        // When run from the poll task, this executes on the Timer thread, not the main thread.
        Logger.i("requestAuthController() ...");
        DataCallback<JSONObject> authConfigRequestCallback = new DataCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // A reply arriving after logout is dropped, so no dialogs appear for a user who is
                // gone.
                if (paramObject == null || !UserInformation.getInstance().isLogin()) {
                    return;
                }

                String situation = paramObject.toString();
                Logger.i("requestAuthController success:" + situation);
                JSONObject dataJsonObj = paramObject.optJSONObject("data");
                // A throwaway AntiResult and a null dismiss callback are used, so poll results
                // only show dialogs and report nothing back.
                processAntiResponseData(dataJsonObj, new AntiResult(), null);
            }

            @Override
            public void callbackError(String error, Throwable cause) {
                Logger.e("防沉迷配置请求失败：" + error);
                // Reports the failure to AppQualityManager with the cause text.
                AppQualityManager.report(AppQualityEvent.ANTI_ADDICTION_REQUEST_FAILED, cause.toString());
            }
        };

        String xncd = ApplicationPrefUtils.getString(context, "xncd", "");
        String gxid = ApplicationPrefUtils.getString(context, "gxid", ""); // 设备标识

        // Epoch seconds. The same string is sent as time_stamp and hashed into atsin, so the two
        // always match.
        long timestamp = System.currentTimeMillis() / 1000;
        String time_stamp = "" + timestamp;

        // Stored in a field so cancelAuthConfigTimerTask knows which account's flag to clear.
        mCurrentLoginAccount = UserInformation.getInstance().getmUser().getLogin_account();
        // 正式开始请求
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("login_account", EncUtil.enc(mCurrentLoginAccount));
        map.put("xncd", xncd);
        map.put("platform_id", 11);
        map.put("game_id", UserInformation.getInstance().getData_game_id());
        map.put("sub_game_id", UserInformation.getInstance().getData_c_game_id());
        map.put("sub_game_num", UserInformation.getInstance().getData_fx_c_game_id());
        map.put("game_server_id", DataReportManager.getInstance().getServerId());
        map.put("game_server_name", DataReportManager.getInstance().getServerName());
        map.put("sdkVersion", "4.9.22");
        map.put("time_stamp", time_stamp);
        map.put("is_client", 1);
        // XOR with 1 inverts the flag: not entered gives 1 ^ 0 = 1, and entered gives 1 ^ 1 = 0.
        map.put("entering", 1 ^ (isEnterGame ? 1 : 0));
        map.put("gxid", DataReportManager.getInstance().getGUID());
        map.put("hjdata", new DeviceInfo().getDeviceInfo());
        map.put("iadr", 0);
        map.put("sqlg", AccountManager.getInstance().isShowLogo() ? 1 : 0); // 登录界是否显示logo 1:显示 0：不显示
        // MD5 of xncd followed by time_stamp and the key. With an empty xncd and time_stamp "100",
        // the hash input is "100" followed by the key.
        map.put("atsin", CommonUtils.getMd5EncryptionStr(xncd + time_stamp + KEY_ANTI_ADDCTION_API));
        // This is checked before the account is marked below, so the first poll for an account
        // sends 1 and later polls send 0 until the flag is removed.
        map.put("ruif", isAccountFirstRequestAntiAddictionCtr(mCurrentLoginAccount) ? 1 : 0); // 本次运行期间该账号是否首次请求

        map.put("nut", 1001);
        map.put("referer", UserInformation.getInstance().getData_referer());
        map.put("referer_param", UserInformation.getInstance().getData_referer_param());
        map.put("ad_param", UserInformation.getInstance().getData_adparam());
        map.put("ad_type", UserInformation.getInstance().getData_adtype());
        map.put("bid", UserInformation.getInstance().getData_adbid());
        map.put("lid", "");
        map.put("img_ver", "1.0");
        map.put("img_equipment", UserInformation.getInstance().getData_device_code());

        RequestModel params = new RequestModel(UrlManager.getPlatformUrl().antiAddictionPushUrl(), map);
        // The flag below is set as soon as the request is issued, not when it succeeds, so a
        // failed first poll still uses up the account's "first" state.
        DoRequestUtils.doRequest(authConfigRequestCallback, params);

        // 标记该账号在本次运行期间已请求过防沉迷接口
        reqCtrFlagByAccountMap.put(mCurrentLoginAccount, 1);
    }

    /**
     * The checks run in order, and the BS, ZX real-name and anti-addiction checks return early.
     * Those returns sit inside the try, so they also skip handleFaceRecognitionResp. A caught
     * exception still falls through to face handling. Callers pass their own AntiResult to read
     * the outcome flags afterwards.
     */
    public void processAntiResponseData(JSONObject dataJsonObj, AntiResult antiResult, SQRealNameDialog.DialogDismissCallback callback) {
        if (dataJsonObj == null) {
            return;
        }

        Logger.d("processAntiResponseData(),processAntiResponseData=" + dataJsonObj);
        // ccls stays 0 when usrif is missing or has no ccls, which later makes an existing
        // real-name dialog non-closable.
        int ccls = 0;
        try {
            // BS版防沉迷状态
            String minorStatus = dataJsonObj.optString("minor_status", "0");
            // BS版防沉迷提示文字
            String minorText = dataJsonObj.optString("minor_text", "");
            // 实名认证检查标志位 1:需要实名 2:实名失败
            String zxRealNameFlag = dataJsonObj.optString("smerr");
            // 实名失败提示文字
            String zxRealNameFailedText = dataJsonObj.optString("text_smerr");
            // 实名认证标志位
            String realNameFlag = dataJsonObj.optString("xwsm");
            // 防沉迷标志位
            String antiAddictionFlag = dataJsonObj.optString("xfcn");
            String title = dataJsonObj.optString("swtxt");
            String content = dataJsonObj.optString("swcot");
            String desc = dataJsonObj.optString("swal");
            //防沉迷增加手机号验证 1:需要验证  0:不需验证
            String pberr = dataJsonObj.optString("pberr", "");
            // 用户实名/成年信息
            String usrif = dataJsonObj.optString("usrif", "");

            // Set before the BS check, so it is recorded even when the BS branch returns early.
            antiResult.isNeedBindSecurePhone = "1".equals(pberr);

            // BS弹窗和一般防沉迷逻辑不同
            if (checkBSAntiAddiction(minorStatus, minorText, antiResult)) {
                return;
            }

            // usrif is a nested JSON string. rena and adlt default to 1, meaning no action. rena 0
            // takes priority over adlt 0, and a parse error is only logged before the later checks
            // go on.
            if (!TextUtils.isEmpty(usrif)) {
                try {
                    JSONObject usrifObj = new JSONObject(usrif);
                    int rena = usrifObj.optInt("rena", 1);
                    int adlt = usrifObj.optInt("adlt", 1);
                    ccls = usrifObj.optInt("ccls", 0);
                    if (rena == 0) { // 需要实名
                        antiResult.isRealnameAlready = false;
                        showRealNameAuthDialog(103, null, callback);
                    } else if (adlt == 0) { // 防沉迷
                        showAntiAddictionDialog(203, title, content, desc, null);
                    }
                } catch (Exception e) {
                    Logger.w("暂无 usrif 合法配置：" + e.getMessage());
                }
            }
            // 实名认证检查
            if (checkZXRealName(zxRealNameFlag, zxRealNameFailedText, callback, antiResult)) {
                return;
            }
            // 国内 实名/游客
            if (checkRealName(realNameFlag, callback, antiResult)) {
                return;
            }

            // 防沉迷
            if (checkAntiAddiction(antiAddictionFlag, title, content, desc, antiResult)) {
                return;
            }

            // ccls 为 0 时实名弹窗不可关闭
            if (ccls == 0) {
                setShowRealNameForce(true);
            }
        } catch (Exception cause) {
            Logger.e("处理防沉迷异常:\n" + cause.getMessage());
        }
        handleFaceRecognitionResp(dataJsonObj);
    }

    /**
     * Status "1" shows the limit dialog once and returns false so the normal checks continue. "2"
     * and "3" mark anti-addiction and stop processing. Any other value does nothing.
     */
    private boolean checkBSAntiAddiction(String minorStatus, String minorText, AntiResult antiResult) {
        if ("1".equals(minorStatus) && !isLimitGameTipsShowed) {
            isLimitGameTipsShowed = true;
            showBSAntiAddictionDialog(1, minorText);
        } else if ("2".equals(minorStatus)) {
            antiResult.isAntiAddictionAlready = true;
            showBSAntiAddictionDialog(2, minorText);
            return true;
        } else if ("3".equals(minorStatus)) {
            antiResult.isAntiAddictionAlready = true;
            showBSAntiAddictionDialog(3, minorText);
            return true;
        }
        return false;
    }

    /**
     * smerr "1" opens the real-name dialog in state 107, and "2" opens state 108 with the failure
     * text as content.
     */
    private boolean checkZXRealName(String zxRealNameFlag, String zxRealNameFailedText, SQRealNameDialog.DialogDismissCallback callback, AntiResult antiResult) {
        Logger.d("checkZXRealName(),zxRealNameFlag=" + zxRealNameFlag + ",zxRealNameFailedText=" + zxRealNameFailedText);
        if ("1".equals(zxRealNameFlag)) {// 实名
            antiResult.isRealnameAlready = false;
            showRealNameAuthDialog(107, null, callback);
            return true;
        } else if ("2".equals(zxRealNameFlag)) {// 实名失败
            antiResult.isRealnameAlready = false;
            showRealNameAuthDialog(108, zxRealNameFailedText, callback);
            return true;
        }
        return false;
    }

    /**
     * xwsm "1" prompts real-name in state 102 and "2" shows the guest time-limit dialog. Both only
     * mark the result as not real-named.
     */
    private boolean checkRealName(String realNameFlag, SQRealNameDialog.DialogDismissCallback callback, AntiResult antiResult) {
        Logger.d("checkRealName(),realNameFlag=" + realNameFlag);
        if ("1".equals(realNameFlag)) {// 提示去实名
            antiResult.isRealnameAlready = false;
            showRealNameAuthDialog(102, null, callback);
        } else if ("2".equals(realNameFlag)) {// 游客时长限制
            antiResult.isRealnameAlready = false;
            showGuestTimeLimitDialog();
        }
        return false;
    }

    /**
     * Only xfcn "1" acts: it marks anti-addiction and shows state 202 with the server's title,
     * content and description.
     */
    private boolean checkAntiAddiction(String antiAddictionFlag, String title, String content, String desc, AntiResult antiResult) {
        Logger.d("checkAntiAddiction(),antiAddictionFlag=" + antiAddictionFlag + ",title=" + title);
        if ("1".equals(antiAddictionFlag)) {
            antiResult.isAntiAddictionAlready = true;
            showAntiAddictionDialog(202, title, content, desc, null);
            return true;
        }
        return false;
    }

    /**
     * BS版防沉迷逻辑不同，单独处理
     */
    private void showBSAntiAddictionDialog(int type, String msg) {
        // Created once with the SDK context and reused. setType runs before the show check, so a
        // visible dialog switches type in place.
        if (bsAntiAddictionDialog == null) {
            bsAntiAddictionDialog = new SQBSAntiAddictionDialog(SDKAppManager.getInstance().getContext());
        }
        bsAntiAddictionDialog.setType(type, msg);
        if (!bsAntiAddictionDialog.isShowing()) {
            bsAntiAddictionDialog.show();
        }
    }

    /**
     * 处理人脸识别信息，进入对应人脸识别状态
     *
     * @param dataJsonObj 配置信息
     */
    private void handleFaceRecognitionResp(JSONObject dataJsonObj) {
        // A null payload skips face handling and leaves the previous face fields unchanged.
        if (dataJsonObj == null) {
            return;
        }

        // 充值风控处理中，只处理充值风控的人脸识别流程，不再处理其他人脸识别流程
        if(FaceRecognitionManager.getInstance().isRiskFaceVerifyProcessing()) {
            Logger.w("处理充值风控人脸识别流程中, 暂不处理其他人脸识别流程");
            return;
        }

        // Fields are overwritten before face is checked, so a response with face 0 also clears any
        // pending tips-delayed start, since that task rechecks face.
        face = dataJsonObj.optInt("face", 0);
        idCard = dataJsonObj.optString("idcard", "");
        name = dataJsonObj.optString("name", "");
        // optInt returns -1 when "rest" is missing, and the value is widened to long.
        restTime = dataJsonObj.optInt("rest", FACE_RECOGNITION_TIME_INTERVAL_DEFAULT);
        String faceTipsDefault = dataJsonObj.optString("face_tips");
        FaceRecognitionManager.getInstance().setFaceLoginTipsContent(faceTipsDefault);
        Logger.i("face type:" + face + ",restTime:" + restTime);
        // Face 0 stops here after the tips text and fields are updated; no callback is installed.
        if (face == TYPE_FACE_RECOGNITION_DEFAULT) {
            return;
        }

        // 设置人脸识别回调接口
        FaceRecognitionManager.getInstance().setFaceRecognitionCallback(new FaceRecognitionManager.IFaceRecognitionCallback() {
            @Override
            public void requestCertifyId(Context context, String id, String name, String orderId, String metaInfo, ICallback<String> callback) {
                FaceRecognitionNetworkManager.getInstance().requestCertifyId(context, id, name, orderId, metaInfo, callback);
            }

            @Override
            public void requestRecognitionResult(Context context, String id, String name, String orderId, String type, String metaInfo, String certifyId, String identifyStatus, ICallback<RecognitionResult> callback) {
                FaceRecognitionNetworkManager.getInstance().requestRecognitionResult(context, id, name, orderId, type, metaInfo, certifyId, identifyStatus, callback);
            }

            @Override
            public void dataReport(int isStart, String type) {
                FaceRecognitionNetworkManager.getInstance().dataReport(SDKAppManager.getInstance().getContext(), isStart, type);
            }

            @Override
            public void requestHelp(Context context, ICallback<String> callback) {
                FaceRecognitionNetworkManager.getInstance().requestHelp(context, HelpContentType.FACE_RECOGNITION, callback);
            }


            @Override
            public void agreementClick(int type) {
                // Type 1 opens the privacy agreement and 2 the user agreement; other values are
                // ignored.
                Context context = SDKAppManager.getInstance().getContext();
                if (type == 1) { // 隐私协议
                    AgreementManager.getInstance().showPrivateAgreementView(context);
                } else if (type == 2) { // 用户协议
                    AgreementManager.getInstance().showUserAgreementView(context);
                }
            }

            @Override
            public void logoutClick() {
                // Logout uses the SDK context as an Activity, as in logout() below.
                logout();
            }

            @Override
            public void backGameClick() {

            }

            @Override
            public void serviceClick(Context context) {
                // 增加参数
                Bundle fBundle = new Bundle();
                fBundle.putBoolean("name_web_dialog", false);
                // Appends from_kf=1 to the float-view URL for index 3 and opens it as a web page
                // with name_web_dialog set to false.
                UrlManager.getInstance().startWebView(context, UrlManager.getInstance().getFloatViewURL(context, 3) + "&from_kf=1", "客服", fBundle);
            }

            @Override
            public void recognitionBack() {
                // After 200 ms it reopens the dialog that matches the current face field, read
                // when the post runs, not when it was scheduled.
                handler.postDelayed(()->{
                    if (face == TYPE_FACE_RECOGNITION_ACCOUNT_ERROR) {
                        // 人脸验证过程中切换账号
                        FaceRecognitionManager.getInstance().showAccountErrorDialog(SDKAppManager.getInstance().getContext(), UserInformation.getInstance().getmUser().getLogin_account(), name, idCard);
                    } else {
                        FaceRecognitionManager.getInstance().showRecognitionDialog(SDKAppManager.getInstance().getContext(), UserInformation.getInstance().getmUser().getLogin_account(), name, idCard);
                    }
                }, SHOW_DIALOG_DELAY);
            }
        });

        // Tips type clamps the delay: rest 900 becomes 300, rest -1 becomes 300, rest 60 stays 60
        // and rest 0 starts at once.
        if (face == TYPE_FACE_RECOGNITION_TIPS) { // 提示验证，延时启动
            if (restTime <= -1) {
                restTime = FACE_RECOGNITION_TIME_INTERVAL;
            } else if (restTime > FACE_RECOGNITION_TIME_INTERVAL) {
                restTime = FACE_RECOGNITION_TIME_INTERVAL;
            }
            FaceRecognitionManager.getInstance().showRecognitionDelayDialog(SDKAppManager.getInstance().getContext());
            // Each tips response posts another delayed task. The duplicate guard in
            // startFaceRecognition keeps a second dialog from opening, and cancelRecognitionDelay
            // removes pending tasks.
            handler.postDelayed(() -> {
                if (face != TYPE_FACE_RECOGNITION_DEFAULT) {
                    startFaceRecognition(face);
                }
            }, restTime * 1000);
        } else if (face == TYPE_FACE_RECOGNITION_MUST || face == TYPE_FACE_RECOGNITION_ACCOUNT_ERROR
                || face == TYPE_FACE_RECOGNITION_SERVICE_CLOSE) { // 必须验证、游戏内验证、服务拒绝
            startFaceRecognition(face);
        }
    }

    /**
     * 启动人脸识别
     */
    private void startFaceRecognition(int face) {
        // The processing flag is set before any dialog is shown, so later polls and delayed tasks
        // return here instead of opening a second dialog.
        if (FaceRecognitionManager.getInstance().isFaceVerifyProcessing()) {
            Logger.w("处理人脸识别流程中... 不再重复处理");
            return;
        }
        FaceRecognitionManager.getInstance().setFaceVerifyProcessing(true);
        // The face parameter, not the field, picks the dialog: account error, service close, or
        // the normal recognition dialog for every other value.
        if (face == TYPE_FACE_RECOGNITION_ACCOUNT_ERROR) {
            // 人脸验证过程中切换账号
            FaceRecognitionManager.getInstance().showAccountErrorDialog(SDKAppManager.getInstance().getContext(), UserInformation.getInstance().getmUser().getLogin_account(), name, idCard);
        } else if (face == TYPE_FACE_RECOGNITION_SERVICE_CLOSE) {
            // 服务拒绝
            FaceRecognitionManager.getInstance().showServiceCloseDialog(SDKAppManager.getInstance().getContext());
        } else {
            FaceRecognitionManager.getInstance().showRecognitionDialog(SDKAppManager.getInstance().getContext(), UserInformation.getInstance().getmUser().getLogin_account(), name, idCard);
        }
    }

    /**
     * 清除人脸识别延迟
     */
    public void cancelRecognitionDelay() {
        // Passing null removes every post on the shared handler, including recognitionBack's
        // pending reopen, not only the tips delay.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Casts the SDK context to Activity, so it requires that context to be an Activity and uses
     * the callback registered under id 6.
     */
    private void logout() {
        BaseGameSDKCallback listener = CallbackManager.getInstance().getCallback(6);
        new SQGamesSDKImpl().sdkLogout((Activity) SDKAppManager.getInstance().getContext(), listener);
    }

    /**
     * 判定该帐号是否是本次运行周期内，首次发起防沉迷接口请求（针对同一个登陆帐号）
     */
    private boolean isAccountFirstRequestAntiAddictionCtr(String login_account) {
        // True when the account has no entry, a null entry or a value below 1. After
        // requestAuthController stores 1, it returns false for that account.
        return !reqCtrFlagByAccountMap.containsKey(login_account)
                || reqCtrFlagByAccountMap.get(login_account) == null
                || reqCtrFlagByAccountMap.get(login_account) < 1;
    }

    /**
     * 取消防沉迷轮询
     */
    public void cancelAuthConfigTimerTask() {
        SQEventManager.postEvent(1037);
        // The running flag is reset only when a task existed. The Timer itself is kept, so
        // startAuthPush can schedule on it again.
        if (authConfigTimerTask != null) {
            Logger.w("AuthConfigTimerTask is cancel! ");
            authConfigTimerTask.cancel();
            authConfigTimerTask = null;
            isAuthConfigTimerRunning = false;
        }
        // Clearing the current account's flag makes the next poll for it send ruif 1 again.
        reqCtrFlagByAccountMap.remove(mCurrentLoginAccount);
    }

    /**
     * 防沉迷系统给用户发通知，提示实名
     */
    public void showRealNameAuthDialog(int state, String content, final SQRealNameDialog.DialogDismissCallback callback) {
        // Returns without showing anything while the in-progress real-name dialog is visible. The
        // dialog class is chosen once from the BS model at first creation and reused after that.
        Logger.d("showRealNameAuthDialog：state=" + state + ",text=" + content);
        if (inRealNameDialog != null && inRealNameDialog.isShowing()) {
            Logger.w("实名认证中，不再弹出实名弹窗");
            return;
        }
        AppQualityManager.report(AppQualityEvent.REAL_NAME_DIALOG_SHOWN);
        if (realNameDialog == null) {
            if (!AccountManager.getInstance().isBSModel()) {
                realNameDialog = new SQRealNameDialog(SDKAppManager.getInstance().getContext());
            } else {
                realNameDialog = new SQBSRealNameDialog(SDKAppManager.getInstance().getContext());
            }
        }
        if (!realNameDialog.isShowing()) {
            Logger.i("实名弹窗开始弹出：" + realNameDialog);
            realNameDialog.show();
            // setState gets true on the first show and false when the visible dialog is only
            // updated.
            realNameDialog.setState(state, true);
        } else {
            Logger.w("实名弹窗已弹出，不再重复弹：" + realNameDialog);
            realNameDialog.setState(state, false);
        }

        if (!TextUtils.isEmpty(content)) {
            realNameDialog.setContent(content);
        }

        // Each call adds a one-shot listener that removes itself. Reason 3 opens the in-progress
        // dialog with the same content, and any other reason is passed to the caller's callback
        // when one was given.
        realNameDialog.addDialogDismissCallback(new SQRealNameDialog.DialogDismissCallback() {
            @Override
            public void onDismiss(int reason, String msg) {
                realNameDialog.removeDialogDismissCallback(this);
                if (reason == 3) {
                    showInRealNameDialog(content, callback);
                } else {
                    if (callback != null) {
                        callback.onDismiss(reason, msg);
                    }
                }
            }
        });
    }

    /**
     * 显示实名认证信息
     */
    public void showInRealNameDialog(final String content, final SQRealNameDialog.DialogDismissCallback callback) {
        // Created once with the class chosen by the BS model, like realNameDialog. A new one-shot
        // result listener is added on every call.
        if (inRealNameDialog == null) {
            if (!AccountManager.getInstance().isBSModel()) {
                inRealNameDialog = new SQInRealNameDialog(SDKAppManager.getInstance().getContext());
            } else {
                inRealNameDialog = new SQBSInRealNameDialog(SDKAppManager.getInstance().getContext());
            }
        }
        inRealNameDialog.addOnRealNameResultListener(new SQInRealNameDialog.OnRealNameResultListener() {
            @Override
            public void onUnRealName() {
                inRealNameDialog.removeOnRealNameResultListener(this);
                // Not real-named sends the user back to the prompt dialog in state 102, with the
                // same callback so the loop can repeat.
                showRealNameAuthDialog(102, null, callback);
            }

            @Override
            public void onRealNameSuccess() {
                inRealNameDialog.removeOnRealNameResultListener(this);
                AppQualityManager.report(AppQualityEvent.REAL_NAME_SUCCESS);
                if (callback != null) {
                    // On success the caller's callback gets reason 1, and the real-name dialog is
                    // not reopened.
                    callback.onDismiss(1, "实名认证成功");
                }
            }

            @Override
            public void onRealNameFailed() {
                inRealNameDialog.removeOnRealNameResultListener(this);
                // Failure reopens the real-name dialog in state 108 with the original content.
                showRealNameAuthDialog(108, content, callback);
            }

            @Override
            public void onSwitchAccount() {
                inRealNameDialog.removeOnRealNameResultListener(this);
                // Logout happens only when a callback was supplied; otherwise switching account
                // does nothing here.
                if (callback != null) {
                    BaseGameSDKCallback listener = CallbackManager.getInstance().getCallback(6);
                    new SQGamesSDKImpl().sdkLogout((Activity) SDKAppManager.getInstance().getContext(), listener);
                }
            }
        });
        if (!inRealNameDialog.isShowing()) {
            inRealNameDialog.show();
        }
    }

    /**
     * 绑定密保手机号弹框
     *
     * @param activity 当前的上下文
     * @param bundle   传入意图数据
     */
    void showBindSecurePhoneDialog(Activity activity, Bundle bundle) {
        // A new dialog is built on every call and replaces the field without closing any earlier
        // one.
        bindSecurePhoneDialog = new SQBindSecurePhoneDialog(activity, bundle);
        bindSecurePhoneDialog.show();
    }

    /**
     * 关闭绑定密保手机号弹框
     */
    public void closeBindSecurePhoneDialog() {
        // Only a showing dialog is dismissed. The field is cleared only then, and dismiss errors
        // are swallowed.
        if (bindSecurePhoneDialog != null) {
            if (bindSecurePhoneDialog.isShowing()) {
                try {
                    bindSecurePhoneDialog.dismiss();
                    bindSecurePhoneDialog = null;
                } catch (Exception e) {

                }
            }
        }
    }


    public void showConfidentialInfoTipsDialog(Activity activity, String titleText) {
        // Closes any showing tips dialog first, then builds a new one with the given title.
        closeConfidentialInfoTipsDialog();
        confidentialInfoTipsDialog = new SQConfidentialInfoTipsDialog(activity, titleText);
        confidentialInfoTipsDialog.show();
    }


    public void closeConfidentialInfoTipsDialog() {
        if (confidentialInfoTipsDialog != null) {
            if (confidentialInfoTipsDialog.isShowing()) {
                try {
                    confidentialInfoTipsDialog.dismiss();
                    confidentialInfoTipsDialog = null;
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * 设置实名认证弹窗是否强制，即是否可关闭
     *
     * @param isForce true:不可关闭
     */
    public void setShowRealNameForce(boolean isForce) {
        // Does nothing until realNameDialog has been created, so forcing before the first
        // real-name prompt has no effect.
        if (realNameDialog != null) {
            realNameDialog.setForce(isForce);
        }
    }

    /**
     * 显示防沉迷强制登出信息
     */
    public void showAntiAddictionDialog(int state, String title, String content, String desc, SQAntiAddictionDialog.DialogDismissCallback callback) {
        // States 202 and 204 report events before showing. showGuestTimeLimitDialog sets 204
        // directly and so does not post event 1039.
        switch (state) {
            case 202:
                AppQualityManager.report(AppQualityEvent.ANTI_ADDICTION_APPLYING);
                break;

            case 204:
                SQEventManager.postEvent(1039);
                break;

            default:
                break;
        }

        if (antiAddictionDialog == null) {
            antiAddictionDialog = new SQAntiAddictionDialog(SDKAppManager.getInstance().getContext());
        }

        // The dialog is shown before the setters run, so a visible dialog is refreshed in place,
        // and the dismiss listener is replaced on every call.
        if (!antiAddictionDialog.isShowing()) {
            antiAddictionDialog.show();
        }
        antiAddictionDialog.setTitle(title);
        antiAddictionDialog.setContent(content);
        antiAddictionDialog.setDesc(desc);
        antiAddictionDialog.setDismissListn(callback);
        antiAddictionDialog.setState(state);
    }

    /**
     * 显示未实名登陆游客提示
     */
    public void showGuestTimeLimitDialog() {
        // Shares the antiAddictionDialog instance with showAntiAddictionDialog and resets its
        // content to empty.
        if (antiAddictionDialog == null) {
            antiAddictionDialog = new SQAntiAddictionDialog(SDKAppManager.getInstance().getContext());
        }

        if (!antiAddictionDialog.isShowing()) {
            antiAddictionDialog.show();
        }
        antiAddictionDialog.setContent("");
        antiAddictionDialog.setState(204);
    }

    /**
     * 提示进行防沉迷系统认证
     *
     * @param content 提示文字
     */
    public void showAntiAddictionTipsConformDialog(String content) {
        // State 201 with the text in the description slot and an empty title and content.
        showAntiAddictionDialog(201, "", "", content, null);
    }

    public void setEnterGame(boolean isEnter) {
        // Read by the next poll to build the "entering" field.
        isEnterGame = isEnter;
    }

    /**
     * Defaults describe a real-named, unrestricted user with no phone binding needed.
     * processAntiResponseData changes these fields as its checks match.
     */
    public static class AntiResult {
        public boolean isRealnameAlready = true;
        public boolean isAntiAddictionAlready = false;
        public boolean isNeedBindSecurePhone = false;
    }
}
