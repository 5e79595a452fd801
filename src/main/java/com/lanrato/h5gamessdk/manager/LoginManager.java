/*
 * Sends the SDK's login, registration, cdkey, voucher-count and secure-phone requests to the
 * platform server, and turns a successful login reply into a local session. Each entry point fills
 * a request Bundle, sends it through DoRequestUtils and routes the JSON reply to a success or
 * error handler. A code of 1 goes to loginSuccessCallback, which either asks the server whether a
 * cdkey is needed or goes straight to notifyLoginSuccess; that method stores app_pst, xncd and
 * gxid, fills UserInformation, runs the anti-addiction check and hands a user Bundle to the game
 * through notifyCPLoginSuccess. A reply of 110403 in the account, auto and register flows opens
 * the AntiBrushManager verification page and resends the same Bundle with the returned ticket. The
 * singleton keeps tj_way and regAccountType for the latest flow started, and autoLogin,
 * getVouchersCount and bindSecurePhone send back the saved app_pst until logout removes it.
 */
package com.lanrato.h5gamessdk.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.fragment.PhoneLoginFragment;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.model.HttpRequestEntity;
import com.lanrato.h5gamessdk.model.SQUserInfo;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.CdkeyDialog;
import com.lanrato.h5gamessdk.view.SQRealNameDialog;
import com.lanrato.h5gamessdk.view.WelcomeToast;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.DateTimeUtil;
import com.branefen.baselibs.utils.EncUtil;
import com.branefen.baselibs.utils.GameDurationTimer;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;
import com.branefen.baselibs.utils.StringVerifyUtil;
import com.cynono.anit.brush.callback.IIdentifyCallback;
import com.cynono.anit.brush.data.IdentifyResult;
import com.cynono.anit.brush.manager.AntiBrushManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 账号登录、注册组件
 */
public class LoginManager {
    /**
     * Declared volatile so that the double-checked locking in getInstance publishes a fully built
     * object. Without it, another thread could see a non-null reference before the constructor's
     * writes are visible.
     */
    private volatile static LoginManager instance;

    // 普通账号密码登录：1
    private static final String CODE_TJ_WAY_USER_ACCOUNT = "1";
    // 自动登录：2
    private static final String CODE_TJ_WAY_USER_AUTO = "2";
    // 游客账号登录：20
    private static final String CODE_TJ_WAY_USER_GUEST = "20";
    // 手机短信登录：7
    private static final String CODE_TJ_WAY_USER_PHONE = "7";
    // 闪验一键登录：19
    private static final String CODE_TJ_WAY_SHANYAN_PHONE = "19";
    // 默认其他方式
    private static final String CODE_TJ_WAY_DEFAULT = "0";
    // android sdk注册来源：800
    public static final String CODE_TJ_FROM_ANDROID_SDK = "800";

    /**
     * No method in this class assigns this value. regAccountType only moves from UNKNOWN to PHONE
     * (phoneLogin, shanyanLogin) or to NORMAL (register).
     */
    @Deprecated
    public static final int REG_ACCOUNT_TYPE_GUEST = 1;        // 游客登录
    public static final int REG_ACCOUNT_TYPE_UNKNOWN = 0;      // 未识别的登录方式，默认值
    public static final int REG_ACCOUNT_TYPE_NORMAL = 2;       // 账号密码登录
    public static final int REG_ACCOUNT_TYPE_PHONE = 3;        // 手机短信登录

    /**
     * Set when phoneLogin, shanyanLogin or register starts, before any reply arrives, and never
     * reset here, not even by logout. So it tells which of those flows was attempted last, not
     * whether it succeeded. Besides the getter, it is only read in the log line of
     * notifyLoginSuccess.
     */
    private int regAccountType = REG_ACCOUNT_TYPE_UNKNOWN;
    /**
     * Holds the tj_way code of the last flow that assigned it: normalLogin and register set 1,
     * autoLogin 2, phoneLogin 7, shanyanLogin 19. wechatLogin and douyinLogin leave it unchanged,
     * so after one of them the getter still reports the previous flow or the default 0.
     */
    private String tj_way = CODE_TJ_WAY_DEFAULT;

    /**
     * Private, so the single instance can only come from getInstance.
     */
    private LoginManager() {
    }

    /**
     * Checks instance once without the lock as the fast path and again inside it, so two threads
     * racing on the first call still create just one LoginManager.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the code stored by the latest flow that set it, which is also the tj_way that flow
     * sent. A rejected or failed attempt still leaves its code here.
     */
    public String getUserActionTjWay() {
        return tj_way;
    }

    public int getRegAccountType() {
        return regAccountType;
    }

    /**
     * 退出登录
     */
    public void logout(final Activity mActivity, final BaseGameSDKCallback callback) {
        Logger.i("退出登录");
        // The duration timer started in notifyLoginSuccess is stopped before the session data is
        // cleared.
        GameDurationTimer.stop();
        ThirdDataReportManager.getInstance().setUniqueUid(null);
        // Removing app_pst makes the next autoLogin send an empty app_pst; getVouchersCount and
        // bindSecurePhone likewise read an empty token afterwards.
        ApplicationPrefUtils.remove(mActivity, "app_pst");
        // mUser stays null until notifyLoginSuccess stores a new SQUserInfo.
        UserInformation.getInstance().setmUser(null);
        UserInformation.getInstance().setLogin(false);
        // callback may be null, as on the anti-brush failure path of autoLogin. When present, it
        // receives code 10000 with an empty Bundle.
        if (callback != null) {
            callback.onSuccess(10000, new Bundle());
        }
        // The anti-addiction timer is cancelled last, after the caller has already been told that
        // logout succeeded.
        AntiAddictionManager.getInstance().cancelAuthConfigTimerTask();
    }

    /**
     * 账号登录。
     */
    public void normalLogin(final Activity activity, final String account, final String pwd, String imgCode,
                            final SDKCallback callback) {
        // The password is checked before tj_way changes, so a rejected password leaves tj_way as
        // it was. verifyPassword shows its own toast and the callback is not called.
        if (!verifyPassword(activity, pwd)) return;
        tj_way = CODE_TJ_WAY_USER_ACCOUNT;
        // requestBundle is final and handed to the success handler because the anti-brush retry
        // adds img_appid, img_ticket and img_randstr to this same Bundle and resends it.
        final Bundle requestBundle = new Bundle();
        requestBundle.putString("login_account", account);
        // Only the form returned by CommonUtils.encryptPwd is sent. The plain pwd is kept for the
        // Account built in the success callback.
        requestBundle.putString("password",
                CommonUtils.encryptPwd(pwd));
        requestBundle.putString("s", "1");
        requestBundle.putString("appid", UserInformation.getInstance().getAppid());
        requestBundle.putString("referer", UserInformation.getInstance().getData_publish_platform());
        requestBundle.putString("img_code", imgCode);
        requestBundle.putString("save_state", "1");
        requestBundle.putString("ajax", "1");
        requestBundle.putString("callback", "");
        requestBundle.putString("tj_way", CODE_TJ_WAY_USER_ACCOUNT);
        requestBundle.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);// 来源 android sdk：800

        requestBundle.putString("img_ver", "1.0");
        requestBundle.putString("img_equipment", UserInformation
                .getInstance().getData_device_code());
        String url = UrlManager.getPlatformUrl().loginUrl();
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);

        DataCallback<JSONObject> jsonObjectDataCallback = new DataCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // The Account carries the raw account and password. normalLoginCallbackSuccess
                // saves it through AccountManager only on code 1.
                normalLoginCallbackSuccess(activity, paramObject, new Account(account, pwd), requestBundle, callback);
            }

            @Override
            public void callbackError(String message, Throwable object) {
                normalLoginCallbackError(activity, message, object);
            }
        };
        // doRequestWithLoading takes the activity, while autoLogin uses doRequest without one.
        DoRequestUtils.doRequestWithLoading(activity, jsonObjectDataCallback, new RequestModel(url, httpRequestEntity));
    }

    /**
     * Handles the account-login reply and the reply to its anti-brush retry. Code 1 saves the
     * account, runs loginSuccessCallback and finishes the activity, without calling
     * callback.onFinished. 110403 opens the verification page. Any other code, including 0 when
     * the code key is missing, calls callback.onFailure, marks the user logged out and shows msg.
     */
    private void normalLoginCallbackSuccess(Activity activity, JSONObject paramObject, Account account,
                                            Bundle requestBundle, SDKCallback callback) {
        try {
            Logger.i("normalLoginCallbackSuccess paramObject:" + paramObject.toString());

            int code = paramObject.optInt("code");
            JSONObject data = paramObject.optJSONObject("data"); // 登录成功返回的用户信息

            // defMsg is looked up by resource name through SDKAppManager and is used only when the
            // reply has no msg key, so a reply without msg still produces a toast.
            String defMsg = activity.getString(ResourceMan.getStringId(activity,
                    SDKAppManager.getInstance().getResName("SDK_LOGIN_FAIL")));
            String msg = paramObject.optString("msg", defMsg);

            if (code == 1) { // 登陆成功
                // The account is saved before loginSuccessCallback, so it is stored even while the
                // cdkey check is still pending.
                AccountManager.getInstance().addAccount(activity, account);
                loginSuccessCallback("account", paramObject);
                // finish runs as soon as loginSuccessCallback returns. With the cdkey feature on,
                // that is before the cdkey reply arrives; the rest of the login then runs on the
                // SDK context, not on this activity.
                activity.finish();
            } else if (code == 110403) {// 显示腾讯防刷弹窗
                // The same Bundle and Account go to the verification step, so a passed check
                // resends every original field to loginUrl.
                showTencentIdentifyCode(activity, requestBundle, callback, account, "account");
            } else {
                callback.onFailure();
                UserInformation.getInstance().setLogin(false);
                normalLoginCallbackError(activity, msg, null);
            }
        } catch (Exception e) {
            // Any exception in the branches above ends here with an empty message: no toast is
            // shown and only the quality report is sent.
            e.printStackTrace();
            normalLoginCallbackError(activity, "", e);
        }
    }

    /**
     * Shows errorMsg only when it is non-empty, then sends LOGIN_FAILED_OTHER_REASON with scene
     * "account login" in every case; the exception field is empty when none was passed. It never
     * touches the SDK callback, which the caller handles.
     */
    private void normalLoginCallbackError(Activity activity, String errorMsg, Throwable exception) {
        if (StringVerifyUtil.isNotEmpty(errorMsg)) {
            SDKUtil.showToastByData(activity, errorMsg);
        }
        HashMap<String, String> errorMap = new HashMap<>();
        errorMap.put("scene", "account login");
        errorMap.put("msg", errorMsg);
        errorMap.put("exception", exception != null ? exception.toString() : "");
        AppQualityManager.report(AppQualityEvent.LOGIN_FAILED_OTHER_REASON, errorMap);
    }

    /**
     * 自动登录
     *
     * @param activity 上下文 用于跳转以及一些服务返回的数据进行保存
     * @param callback 回调事件监听器
     */
    public void autoLogin(final Activity activity, final SDKCallback callback) {
        // tj_way becomes 2 before any reply, so it stays 2 even if the auto login fails.
        tj_way = CODE_TJ_WAY_USER_AUTO;
        final Bundle requestBundle = new Bundle();
        // app_pst is the value notifyLoginSuccess saved on the last successful login. After
        // logout, or when nothing was ever saved, it is sent as an empty string.
        requestBundle.putString("app_pst", ApplicationPrefUtils.getString(activity, "app_pst", ""));
        requestBundle.putString("referer", UserInformation.getInstance().getData_publish_platform());
        requestBundle.putString("ajax", "1");
        requestBundle.putString("callback", "");
        requestBundle.putString("tj_way", CODE_TJ_WAY_USER_AUTO);
        requestBundle.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);// 来源 android sdk：800
        requestBundle.putString("img_ver", "1.0");
        requestBundle.putString("img_equipment", UserInformation.getInstance().getData_device_code());

        String url = UrlManager.getPlatformUrl().autoLoginUrl();
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);

        DataCallback<JSONObject> jsonObjectDataCallback = new DataCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                autoLoginCallbackSuccess(activity, paramObject, requestBundle, callback);
            }

            @Override
            public void callbackError(String message, Throwable object) {
                autoLoginCallbackError(activity, message, callback, object);
            }
        };
        // Sent with doRequest, which takes no activity, unlike the account, phone and register
        // requests.
        DoRequestUtils.doRequest(jsonObjectDataCallback, new RequestModel(url, httpRequestEntity));
    }

    /**
     * Handles the auto-login reply and the reply to its anti-brush retry. On code 1,
     * callback.onFinished(null) follows loginSuccessCallback at once; with the cdkey feature on,
     * this happens while the cdkey check is still pending.
     */
    private void autoLoginCallbackSuccess(Activity activity, JSONObject paramObject, Bundle requestBundle,
                                          SDKCallback callback) {
        Logger.i("autoLoginCallbackSuccess paramObject:" + paramObject.toString());

        int code = paramObject.optInt("code");

        String defMsg = activity.getString(ResourceMan.getStringId(activity,
                SDKAppManager.getInstance().getResName("SDK_LOGIN_FAIL")));
        String msg = paramObject.optString("msg", defMsg);

        if (code == 1) {
            loginSuccessCallback("autoLogin", paramObject);
            callback.onFinished(null);
            // 小游戏模式下设置用户信息
            if (AccountManager.getInstance().getLoginModel() == 3) {
                // In login model 3, the uniq_id that douyinLogin stored and the uid of mUser are
                // passed on. mUser is the SQUserInfo that notifyLoginSuccess stored.
                String uniq_id = ApplicationPrefUtils.getString(activity, "uniq_id", "");
                SQUserInfo user = UserInformation.getInstance().getmUser();
                MiniGameAppManager.getInstance().setUserInfo(user.getUid(), uniq_id, "");
            }
        } else if (code == 110403) {// 显示腾讯防刷弹窗
            // Auto login has no credentials, so the Account is null and the verified retry resends
            // to autoLoginUrl.
            showTencentIdentifyCode(activity, requestBundle, callback, null, "autoLogin");
        } else {
            // Any other code, including 0 for a missing code key, reaches the error handler with
            // msg or the resource default.
            autoLoginCallbackError(activity, msg, callback, null);
        }
    }

    /**
     * Unlike the account handler, this one also calls callback.onFailure, guarded against null.
     * The report uses scene "auto login".
     */
    private void autoLoginCallbackError(Activity activity, String error, SDKCallback callback, Throwable exception) {
        if (StringVerifyUtil.isNotEmpty(error)) {
            SDKUtil.showToastByData(activity, error);
        }
        if (callback != null) {
            callback.onFailure();
        }
        HashMap<String, String> errorMap = new HashMap<>();
        errorMap.put("scene", "auto login");
        errorMap.put("msg", error);
        errorMap.put("exception", exception != null ? exception.toString() : "");
        AppQualityManager.report(AppQualityEvent.LOGIN_FAILED_OTHER_REASON, errorMap);
    }

    /**
     * 验证密码
     */
    private boolean verifyPassword(Activity activity, String password) {
        // Returns false for a null or empty password and for one shorter than six characters, each
        // case with its own toast. For example, "abc12" has length 5 and is rejected, while
        // "abc123" passes. No other rule is checked here.
        boolean isVerify = true;
        if (TextUtils.isEmpty(password)) {
            isVerify = false;
            CommonUtils.showToast(activity, "密码不能为空。");
        } else if (password.length() < 6) {
            isVerify = false;
            CommonUtils.showToast(activity, "密码不能少于6位数。");
        }
        return isVerify;
    }

    /**
     * 手机验证码登陆接口
     */
    public void phoneLogin(final Activity activity, String phoneNumber, String phoneCode, final SDKCallback callback) {
        // regAccountType and tj_way are set before sending, so both reflect this attempt even if
        // the server rejects it.
        regAccountType = REG_ACCOUNT_TYPE_PHONE;
        tj_way = CODE_TJ_WAY_USER_PHONE;
        final Bundle requestBundle = new Bundle();
        requestBundle.putString("login_account", phoneNumber);
        // The number goes out twice: as given in login_account, and passed through EncUtil.enc in
        // phone_account.
        requestBundle.putString("phone_account", EncUtil.enc(phoneNumber));
        requestBundle.putString("phone_code", phoneCode);
        requestBundle.putString("s", "1");
        requestBundle.putString("st", "1");
        requestBundle.putString("appid", UserInformation.getInstance().getAppid());
        requestBundle.putString("referer", UserInformation.getInstance().getData_publish_platform());
        requestBundle.putString("save_state", "1");
        requestBundle.putString("ajax", "1");
        // adrtype is empty when AccountManager.isShowLogo is true and "1" otherwise.
        requestBundle.putString("adrtype", AccountManager.getInstance().isShowLogo() ? "" : "1");
        requestBundle.putString("callback", "");
        requestBundle.putString("tj_way", CODE_TJ_WAY_USER_PHONE);
        requestBundle.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);// 来源 android sdk：800
        requestBundle.putString("img_ver", "1.0");
        requestBundle.putString("img_equipment", UserInformation
                .getInstance().getData_device_code());
        String url = UrlManager.getPlatformUrl().phoneLoginUrl();
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);

        DataCallback<JSONObject> jsonObjectDataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                phoneLoginCallbackSuccess(activity, paramObject, callback);
            }

            @Override
            public void callbackError(String message, Throwable object) {
                phoneLoginCallbackError(activity, message, object);
            }
        };
        DoRequestUtils.doRequestWithLoading(activity, jsonObjectDataCallback, new RequestModel(url, httpRequestEntity));
    }

    /**
     * Only code 1 counts as success. There is no 110403 branch here, so any other code is shown as
     * an error. The fallback message is the SDK_REGISTER_FAIL string rather than the login-failure
     * one.
     */
    private void phoneLoginCallbackSuccess(Activity activity, JSONObject paramObject, SDKCallback callback) {
        try {
            Logger.i("phoneLoginCallbackSuccess，paramObject:" + paramObject.toString());

            int code = paramObject.optInt("code");

            String defMsg = activity.getString(ResourceMan.getStringId(activity,
                    SDKAppManager.getInstance().getResName("SDK_REGISTER_FAIL")));
            String msg = paramObject.optString("msg", defMsg);

            if (code == 1) {// 登陆成功
                loginSuccessCallback("phone", paramObject);
                // onFinished(null) follows loginSuccessCallback immediately, as in autoLogin,
                // whether or not a cdkey check is still running.
                callback.onFinished(null);
            } else {
                phoneLoginCallbackError(activity, msg, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            phoneLoginCallbackError(activity, "", e);
        }
    }

    /**
     * Marks the user logged out and shows a toast only when errorMsg is non-empty. The report with
     * scene "phone login" is sent in every case, and the SDK callback is not called.
     */
    private void phoneLoginCallbackError(Activity activity, String errorMsg, Throwable exception) {
        Logger.i("phoneLoginCallbackError error:" + errorMsg);
        if (StringVerifyUtil.isNotEmpty(errorMsg)) {
            SDKUtil.showToastByData(activity, errorMsg);
            UserInformation.getInstance().setLogin(false);
        }
        HashMap<String, String> errorMap = new HashMap<>();
        errorMap.put("scene", "phone login");
        errorMap.put("msg", errorMsg);
        errorMap.put("exception", exception != null ? exception.toString() : "");
        AppQualityManager.report(AppQualityEvent.LOGIN_FAILED_OTHER_REASON, errorMap);
    }

    /**
     * loginType: autoLogin|account|quickLogin
     */
    private void showTencentIdentifyCode(final Activity activity, final Bundle requestBundle, final SDKCallback callback,
                                         final Account account, final String loginType) {
        // Opens the verification page after a 110403 reply. Once verification passes, the callback
        // below resends requestBundle to the URL of the original flow. loginType picks both the
        // URL and the handlers; a value other than autoLogin, account or quickLogin leads to
        // nothing after verification.
        Logger.i("showTencentIdentifyCode，loginType：" + loginType + "，requestBundle:" + requestBundle);
        // While AntiBrushManager reports a verification in progress, a second 110403 returns here
        // without opening another page or replacing the callback, so the second call gets no
        // result of its own.
        if (AntiBrushManager.getInstance().isAntiBrushProcessing()) {
            Logger.i("正在处理防刷流程，不再重复处理");
            return;
        }
        AntiBrushManager.getInstance().showIdentifyCodePage(activity,
                true, UserInformation.getInstance().getData_game_id(), UserInformation.getInstance().getData_c_game_id());
        // The callback is set after the page is shown and replaces any earlier one, so it serves
        // the latest call that got past the guard.
        AntiBrushManager.getInstance().setIdentifyCallback(new IIdentifyCallback() {

            @Override
            public void getIdentifyResult(IdentifyResult result) {
                // ret 0 is treated as passed. The three verification fields are added to the same
                // Bundle, so the resent request carries every original field plus these.
                if (result != null && result.getRet() == 0) {
                    requestBundle.putString("img_appid", result.getAppId());
                    requestBundle.putString("img_ticket", result.getTicket());
                    requestBundle.putString("img_randstr", result.getRandStr());

                    // The retry sends its reply back into the flow's own success handler, so
                    // another 110403 comes back to this method for a further round.
                    DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {

                        @Override
                        public void callbackSuccess(JSONObject paramObject) {
                            if ("autoLogin".equals(loginType)) {
                                autoLoginCallbackSuccess(activity, paramObject, requestBundle, callback);
                            } else if ("account".equals(loginType)) {
                                normalLoginCallbackSuccess(activity, paramObject, account, requestBundle, callback);
                            } else if ("quickLogin".equals(loginType)) {
                                registerCallbackSuccess(activity, paramObject, account, requestBundle, callback);
                            }
                        }

                        @Override
                        public void callbackError(String message, Throwable object) {
                            if ("autoLogin".equals(loginType)) {
                                autoLoginCallbackError(activity, message, callback, object);
                            } else if ("account".equals(loginType)) {
                                // For account and quickLogin, the error handlers get a null
                                // throwable here, so their report has an empty exception field;
                                // autoLogin passes the throwable on.
                                normalLoginCallbackError(activity, message, null);
                            } else if ("quickLogin".equals(loginType)) {
                                registerCallbackError(activity, message, null);
                            }
                        }
                    };
                    // 继续请求登录服
                    if ("autoLogin".equals(loginType)) {
                        // autoLogin resends with doRequest, like its first request. account and
                        // quickLogin use doRequestWithLoading with the activity.
                        DoRequestUtils.doRequest(dataCallback, new RequestModel(UrlManager.getPlatformUrl()
                                .autoLoginUrl(), new HttpRequestEntity(requestBundle)));
                    } else if ("account".equals(loginType)) {
                        DoRequestUtils.doRequestWithLoading(activity, dataCallback, new RequestModel(UrlManager
                                .getPlatformUrl().loginUrl(), new HttpRequestEntity(requestBundle)));
                    } else if ("quickLogin".equals(loginType)) {
                        DoRequestUtils.doRequestWithLoading(activity, dataCallback, new RequestModel(UrlManager
                                .getPlatformUrl().registerUrl(), new HttpRequestEntity(requestBundle)));
                    }
                } else {
                    // errorMsg stays empty when result is null or ret is 2, so no toast is shown
                    // and only the report is sent. Any other ret, such as 5, is formatted into the
                    // verify-error resource string.
                    String errorMsg = "";
                    if (result != null && 2 != result.getRet()) {
                        errorMsg = activity.getString(ResourceMan.getStringId(activity,
                                SDKAppManager.getInstance().getResName("TENCENT_VERIFY_ERROR")), result.getRet());
                    }
                    if ("autoLogin".equals(loginType)) {//自动登录
                        // For auto login, the stored session is dropped first. logout with a null
                        // callback removes app_pst and clears the user, using the SDK context cast
                        // to Activity; only then does the auto-login error call
                        // callback.onFailure.
                        logout((Activity) SDKAppManager.getInstance().getContext(), null);
                        autoLoginCallbackError(activity, errorMsg, callback, null);
                    } else if ("account".equals(loginType)) {//账号登录
                        normalLoginCallbackError(activity, errorMsg, null);
                    } else if ("quickLogin".equals(loginType)) {//注册
                        registerCallbackError(activity, errorMsg, null);
                    }
                }
            }
        });
    }

    /**
     * 微信登录，将授权code传给服务器，返回用户信息
     *
     * @param activity context
     * @param authCode 微信授权返回的临时code
     */
    public void wechatLogin(final Activity activity, String authCode, final SDKCallback callback) {
        // Exchanges an authorization code for a login. It leaves tj_way and regAccountType
        // unchanged and has no 110403 branch. Code 1 goes to loginSuccessCallback with type
        // "wechat"; anything else shows msg, marks the user logged out and reports the failure,
        // and the callback is not called on failure.
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("wechatLogin paramObject:" + paramObject.toString());
                    int code = paramObject.optInt("code");

                    String defMsg = activity.getString(ResourceMan.getStringId(activity,
                            SDKAppManager.getInstance().getResName("SDK_REGISTER_FAIL")));
                    String msg = paramObject.optString("msg", defMsg);

                    if (code == 1) {
                        LoginManager.this.loginSuccessCallback("wechat", paramObject);
                        callback.onFinished(null);
                    } else {
                        SDKUtil.showToastByData(activity, msg);
                        UserInformation.getInstance().setLogin(false);
                        reportLoginFailedEvent("wechat", msg, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception is only reported, with an empty message; no toast appears and
                    // the callback is not called.
                    reportLoginFailedEvent("wechat", "", e);
                }
            }

            @Override
            public void callbackError(String message, Throwable object) {
                // Transport errors show the message and mark the user logged out only when the
                // message is non-empty, but the failure is reported either way.
                if (StringVerifyUtil.isNotEmpty(message)) {
                    SDKUtil.showToastByData(activity, message);
                    UserInformation.getInstance().setLogin(false);
                }
                reportLoginFailedEvent("wechat", message, object);
            }
        };

        Bundle requestBundle = new Bundle();
        requestBundle.putString("oauth_code", authCode);
        // oid is the fixed "10005", the same as in wechatAccountCancelCheck.
        requestBundle.putString("oid", "10005");
        // sign is the getMd5EncryptionStr digest of authCode followed by a fixed suffix, so it
        // differs for every authCode.
        requestBundle.putString("sign", CommonUtils.getMd5EncryptionStr(authCode +
                "YOUR_SIGN_SECRET"));
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);
        DoRequestUtils.doRequestWithLoading(activity, dataCallback, new RequestModel(UrlManager.getPlatformUrl().
                fxWechatLoginUrl(), httpRequestEntity));
    }
    
    /**
     * 抖音id快捷登录
     */
    public void douyinLogin(final Activity activity, String authCode, final SDKCallback callback) {
        // Exchanges an authorization code like wechatLogin, but sends no oid and posts to
        // douyinLoginUrl. On code 1 it stores data.uniq_id in preferences after
        // callback.onFinished, then reports a success event whose kind depends on the login model.
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("douyinLogin paramObject:" + paramObject.toString());
                    int code = paramObject.optInt("code");
                    if (code == 1) {
                        LoginManager.this.loginSuccessCallback("douyin", paramObject);
                        callback.onFinished(null);
                        JSONObject jsonObject = paramObject.optJSONObject("data");
                        String uniq_id = jsonObject.optString("uniq_id");
                        // The uniq_id saved here is the one autoLogin later reads in login model
                        // 3.
                        ApplicationPrefUtils.setString(activity, "uniq_id", uniq_id);
                        //小游戏登录成功后上报事件
                        if (AccountManager.getInstance().getLoginModel() == 3) {
                            // In login model 3, the user stored by notifyLoginSuccess and the
                            // uniq_id go to MiniGameAppManager, and the success event is sent both
                            // through it and through AppQualityManager. Other models send only a
                            // different AppQualityManager event.
                            SQUserInfo user = UserInformation.getInstance().getmUser();
                            MiniGameAppManager miniGameAppManager = MiniGameAppManager.getInstance();
                            miniGameAppManager.setUserInfo(user.getUid(), uniq_id, "");
                            miniGameAppManager.reportEvent(AppQualityEvent.DOUYIN_MICROGAME_APP_LOGIN_SUCCESS);
                            AppQualityManager.report(AppQualityEvent.DOUYIN_MICROGAME_APP_LOGIN_SUCCESS);
                        } else {//原生用的不上报中台
                            AppQualityManager.report(AppQualityEvent.DOUYIN_MICROGAME_APP_LOGIN_SUCCESS_WITHOUT_REPORT);
                        }
                    } else {
                        // optString without a fallback gives "" for a missing key, so
                        // TextUtils.isEmpty sends both a missing and an empty msg to the
                        // SDK_REGISTER_FAIL string.
                        String msg = paramObject.optString("msg");
                        if (TextUtils.isEmpty(msg)) {
                            msg = activity.getString(ResourceMan.getStringId(activity,
                                    SDKAppManager.getInstance().getResName("SDK_REGISTER_FAIL")));
                        }
                        SDKUtil.showToastByData(activity, msg);
                        UserInformation.getInstance().setLogin(false);
                        reportLoginFailedEvent("douyin", msg, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportLoginFailedEvent("douyin", "", e);
                }
            }

            @Override
            public void callbackError(String message, Throwable object) {
                if (StringVerifyUtil.isNotEmpty(message)) {
                    SDKUtil.showToastByData(activity, message);
                    UserInformation.getInstance().setLogin(false);
                }
                reportLoginFailedEvent("douyin", message, object);
            }
        };
        Bundle requestBundle = new Bundle();
        requestBundle.putString("oauth_code", authCode);
        requestBundle.putString("sign", CommonUtils.getMd5EncryptionStr(authCode +
                "YOUR_SIGN_SECRET"));
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);
        DoRequestUtils.doRequestWithLoading(activity, dataCallback, new RequestModel(UrlManager.getPlatformUrl().
                douyinLoginUrl(), httpRequestEntity));
    }

    /**
     * scene is loginType plus " login"; for example, "douyin" gives "douyin login". The exception
     * field is "" when e is null.
     */
    private void reportLoginFailedEvent(String loginType, String errorMsg, Throwable e) {
        HashMap<String, String> errorMap = new HashMap<>();
        errorMap.put("scene", loginType + " login");
        errorMap.put("msg", errorMsg);
        errorMap.put("exception", e != null ? e.toString() : "");
        AppQualityManager.report(AppQualityEvent.LOGIN_FAILED_OTHER_REASON, errorMap);
    }


    public void wechatAccountCancelCheck(final Activity activity, String authCode, final SDKCallback callback) {
        // Asks the server about the account behind an authorization code without logging in. Only
        // code 1 reaches the callback, with the data object as a JSON string. Other codes and
        // transport errors only show a toast, and the catch below only prints, so none of these
        // paths calls the callback.
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("wechat account cancel check paramObject:" + paramObject.toString());
                    int code = paramObject.optInt("code");

                    String defMsg = activity.getString(ResourceMan.getStringId(activity,
                            SDKAppManager.getInstance().getResName("SDK_REGISTER_FAIL")));
                    String msg = paramObject.optString("msg", defMsg);
                    if (code == 1) {
                        // getJSONObject throws when data is missing or not an object. The catch
                        // only prints the exception, so the callback is not called then.
                        String callbackResult = paramObject.getJSONObject("data").toString();
                        callback.onFinished(callbackResult);
                    } else {
                        SDKUtil.showToastByData(activity, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String message, Throwable object) {
                if (StringVerifyUtil.isNotEmpty(message)) {
                    SDKUtil.showToastByData(activity, message);
                }
            }
        };

        Bundle requestBundle = new Bundle();
        requestBundle.putString("oauth_code", authCode);// 微信授权返回的临时code
        // Adds fx_game_id, which wechatLogin does not send.
        requestBundle.putString("fx_game_id", UserInformation.getInstance().getData_fx_c_game_id());
        requestBundle.putString("oid", "10005");
        requestBundle.putString("sign", CommonUtils.getMd5EncryptionStr(authCode + "YOUR_SIGN_SECRET"));
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);
        DoRequestUtils.doRequestWithLoading(activity, dataCallback, new RequestModel(UrlManager.getPlatformUrl().
                fxWechatAccountCancelCheckUrl(), httpRequestEntity));
    }


    /**
     * 闪验登录获取用户信息
     */
    public void shanyanLogin(final Activity activity, String jstoken, final SDKCallback callback) {
        // An empty or null token fails at once through onFailure, before tj_way and regAccountType
        // change.
        if (TextUtils.isEmpty(jstoken)) {
            Logger.e("shanyanLogin error, data is null !");
            callback.onFailure();
            return;
        }
        // Set only after the token passed the check, so both reflect this attempt from here on.
        tj_way = CODE_TJ_WAY_SHANYAN_PHONE;
        regAccountType = REG_ACCOUNT_TYPE_PHONE;
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("shanyanLogin paramObject:" + paramObject.toString());
                    int code = paramObject.optInt("code");

                    String defMsg = activity.getString(ResourceMan.getStringId(activity,
                            SDKAppManager.getInstance().getResName("SDK_REGISTER_FAIL")));
                    String msg = paramObject.optString("msg", defMsg);
                    JSONObject data = paramObject.optJSONObject("data");
                    if (code == 1) {
                        LoginManager.this.loginSuccessCallback("shanyan", paramObject);
                        // This write sits in its own try because getmUser can be null while
                        // notifyLoginSuccess waits on the cdkey check. Without the inner catch,
                        // that exception would skip callback.onFinished below.
                        try {
                            ApplicationPrefUtils.setString(activity.getApplicationContext(),
                                    "KEY_LOGIN_PHONE",
                                    UserInformation.getInstance().getmUser().getLogin_account());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        callback.onFinished(null);
                    } else {
                        UserInformation.getInstance().setLogin(false);
                        // Failure goes through onFinished rather than onFailure, as "code&detail".
                        // For code 20002, the detail is data.phone (empty if absent) and msg is
                        // also shown as a toast. For other codes, the detail is msg; for example,
                        // a reply without code or msg gives "0&" followed by the SDK_REGISTER_FAIL
                        // text.
                        String dataInfo = code + "&";
                        // Comparing the string form gives the same result as code == 20002.
                        if ("20002".equals("" + code)) {
                            if (data != null) {
                                String phone_number = data.optString("phone", "");
                                dataInfo += phone_number;
                            }
                            SDKUtil.showToastByData(activity, msg);
                        } else {
                            dataInfo += msg;
                        }
                        callback.onFinished(dataInfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String message, Throwable object) {
                if (StringVerifyUtil.isNotEmpty(message)) {
                    SDKUtil.showToastByData(activity, message);
                    UserInformation.getInstance().setLogin(false);
                    callback.onFailure();
                }
            }
        };
        Bundle requestBundle = new Bundle();
        requestBundle.putString("s", "1");
        requestBundle.putString("st", "1");
        // The appid is sent under game_id and c_game_id under sub_game_id here, whereas the other
        // login requests send the appid under "appid".
        requestBundle.putString("game_id", UserInformation.getInstance().getAppid());
        requestBundle.putString("sub_game_id", UserInformation.getInstance().getData_c_game_id());

        requestBundle.putString("save_state", "1");
        requestBundle.putString("ajax", "1");
        requestBundle.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);// 来源 android sdk：800
        requestBundle.putString("tj_way", CODE_TJ_WAY_SHANYAN_PHONE);

        requestBundle.putString("token", jstoken);

        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);
        DoRequestUtils.doRequestWithLoading(activity, dataCallback, new RequestModel(UrlManager.getPlatformUrl()
                .phoneShanyanLoginUrl(), httpRequestEntity));
    }

    /**
     * 获取自动填充的账号信息
     */
    public void getAutoSetAccount(Activity activity, final SDKCallback callback) {
        // Fetches an account to prefill the login form. callback.onFinished gets the data object
        // as a JSON string only for code 1 with a data object; every other outcome is just logged
        // and the callback is not called.
        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("getAutoSetAccount() resp paramObject:" + paramObject.toString());
                    if (paramObject.optInt("code") == 1) {
                        JSONObject data = paramObject.optJSONObject("data");
                        if (data != null) {
                            callback.onFinished(data.toString());
                        }
                    } else {
                        Logger.e("getAutoSetAccount fail: " + paramObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void callbackError(String message, Throwable object) {
                Logger.e("getAutoSetAccount error: " + message);
            }
        };
        String device_id = UserInformation.getInstance().getData_device_code();
        // device_time is the current time in seconds from CommonUtils, sent along with device_id.
        String device_time = CommonUtils.getSystemTimeSeconds();
        Bundle requestBundle = new Bundle();
        requestBundle.putString("device_id", device_id);
        requestBundle.putString("device_time", device_time);
        requestBundle.putString("appid", UserInformation.getInstance().getAppid());
        requestBundle.putString("referer", UserInformation.getInstance().getData_publish_platform());
        requestBundle.putString("save_state", "1");
        requestBundle.putString("ajax", "1");
        requestBundle.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);// 来源 android sdk：800
        // The request carries tj_way 1, but the tj_way field of the singleton is not assigned.
        requestBundle.putString("tj_way", CODE_TJ_WAY_USER_ACCOUNT);
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);
        requestBundle.putString("bundle", activity.getPackageName());

        DoRequestUtils.doRequest(dataCallback, new RequestModel(UrlManager.getPlatformUrl()
                .getAutoSetAccountUrl(), httpRequestEntity));
    }

    /**
     * 注册
     */
    public void register(final Activity activity, final String login_account, String phone_account, String imgCode,
                         String phone_code, final String password, final SDKCallback callback) {
        // 账号密码注册。
        regAccountType = REG_ACCOUNT_TYPE_NORMAL;
        // regAccountType and tj_way are set before verifyPassword, so unlike normalLogin, a
        // rejected password still changes both.
        tj_way = CODE_TJ_WAY_USER_ACCOUNT;
        if (!verifyPassword(activity, password)) return;
        final Bundle requestBundle = new Bundle();
        requestBundle.putString("login_account", login_account);
        // phone_account is passed through EncUtil.enc, while login_account is sent as given.
        requestBundle.putString("phone_account", EncUtil.enc(phone_account));
        requestBundle.putString("img_code", imgCode);
        requestBundle.putString("phone_code", phone_code);
        requestBundle.putString("password",
                CommonUtils.encryptPwd(password));

        requestBundle.putString("s", "1");
        requestBundle.putString("st", "1");
        requestBundle.putString("appid", UserInformation.getInstance().getAppid());
        requestBundle.putString("referer", UserInformation.getInstance().getData_publish_platform());
        requestBundle.putString("save_state", "1");
        requestBundle.putString("ajax", "1");
        requestBundle.putString("tj_from", CODE_TJ_FROM_ANDROID_SDK);// 来源 android sdk：800
        requestBundle.putString("tj_way", CODE_TJ_WAY_USER_ACCOUNT);
        requestBundle.putString("img_ver", "1.0");
        requestBundle.putString("img_equipment", UserInformation.getInstance().getData_device_code());
        String url = UrlManager.getPlatformUrl().registerUrl();
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);

        DataCallback<JSONObject> jsonObjectDataCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // Built with the plain password so that a successful registration can be saved
                // through AccountManager.
                Account account = new Account(login_account, password);
                registerCallbackSuccess(activity, paramObject, account, requestBundle, callback);
                // The static PhoneLoginFragment.phone receives login_account on code 103. By then
                // registerCallbackSuccess has already passed that reply to registerCallbackError
                // with its msg.
                if (paramObject.optInt("code") == 103) {
                    PhoneLoginFragment.phone = login_account;
                }
            }

            @Override
            public void callbackError(String message, Throwable object) {
                registerCallbackError(activity, message, object);
            }
        };
        DoRequestUtils.doRequestWithLoading(activity, jsonObjectDataCallback, new RequestModel(url, httpRequestEntity));
    }

    private void registerCallbackSuccess(Activity activity, JSONObject paramObject, Account account, Bundle requestBundle,
                                         SDKCallback callback) {
        // Handles the registration reply and the reply to its anti-brush retry. Code 1 reports
        // REGISTER_SUCCESS, marks data with request_type 1, saves the account, and runs
        // loginSuccessCallback as "quickLogin" before callback.onFinished(null).
        try {
            Logger.i("registerCallbackSuccess paramObject:" + paramObject.toString());

            int code = paramObject.optInt("code");

            String defMsg = activity.getString(ResourceMan.getStringId(activity,
                    SDKAppManager.getInstance().getResName("SDK_REGISTER_FAIL")));
            String msg = paramObject.optString("msg", defMsg);

            if (code == 1) {// 注册成功
                AppQualityManager.report(AppQualityEvent.REGISTER_SUCCESS);
                JSONObject data = paramObject.optJSONObject("data"); // 登录成功返回的用户信息
                if (data != null) {
                    // The int 1 is read back as "1" by optString in notifyLoginSuccess. Without a
                    // data object, the mark is skipped.
                    data.put("request_type", 1);
                }
                AccountManager.getInstance().addAccount(activity, account);
                loginSuccessCallback("quickLogin", paramObject);
                callback.onFinished(null);
            } else if (code == 110403) {// 显示腾讯防刷弹窗
                // The same Account and Bundle are kept, so the verified retry resends to
                // registerUrl and saves the account on success.
                showTencentIdentifyCode(activity, requestBundle, callback, account, "quickLogin");
            } else {
                registerCallbackError(activity, msg, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            registerCallbackError(activity, "", e);
        }
    }

    /**
     * Unlike the login error handlers, this one sends REGISTER_FAILED with no scene. The toast and
     * the logged-out mark happen only for a non-empty message.
     */
    private void registerCallbackError(Activity activity, String errorMsg, Throwable exception) {
        if (StringVerifyUtil.isNotEmpty(errorMsg)) {
            SDKUtil.showToastByData(activity, errorMsg);
            UserInformation.getInstance().setLogin(false);
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("msg", errorMsg);
        paramsMap.put("exception", exception != null ? exception.toString() : "");
        AppQualityManager.report(AppQualityEvent.REGISTER_FAILED, paramsMap);
    }

    // 登录成功总入口，开启cdkey功能时先检查是否需要激活码
    private void loginSuccessCallback(final String loginType, final JSONObject jsonObject) {
        // With the cdkey feature off, notifyLoginSuccess runs synchronously here. With it on,
        // notifyLoginSuccess runs later from the cdkey reply or the dialog, so code that runs
        // right after this call in the callers runs first.
        if (InitConfigManager.getInstance().isCdkeyFeatureEnabled()) {
            checkIsNeedCdkey(loginType, jsonObject);
        } else {
            notifyLoginSuccess(loginType, jsonObject);
        }
    }

    /**
     * notifyLoginSuccess is wired only to onActivated, so the login completes only after a key is
     * activated in the dialog.
     */
    private void showCdKeyDialog(final String loginType, String uid, final JSONObject jsonObject) {

        (new CdkeyDialog(SDKAppManager.getInstance().getContext(), uid))
                .setOnCdkeyActivateListener(new CdkeyDialog.OnCdkeyActivateListener() {

                    @Override
                    public void onActivated() {
                        notifyLoginSuccess(loginType, jsonObject);
                    }
                }).show();
    }

    private void checkIsNeedCdkey(final String loginType, final JSONObject jsonObject) {
        // Asks the server whether uid needs an activation key: code 1 completes the login, and any
        // other code opens the cdkey dialog. uid is read from data.userinfo.uid, so the reply
        // passed in must hold both objects.
        JSONObject data = jsonObject.optJSONObject("data");
        final String uid = data.optJSONObject("userinfo").optString("uid");
        DataCallback<JSONObject> cdKeyCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("check need cdkey:" + paramObject.toString());
                    if (paramObject.optInt("code") == 1) {
                        notifyLoginSuccess(loginType, jsonObject);
                    } else {
                        showCdKeyDialog(loginType, uid, jsonObject);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception in the handler is turned into callbackError with a null
                    // message, so nothing is shown and neither notifyLoginSuccess nor the dialog
                    // runs.
                    callbackError(null, e);
                }
            }

            @Override
            public void callbackError(String message, Throwable object) {
                if (StringVerifyUtil.isNotEmpty(message)) {
                    SDKUtil.showToastByData(SDKAppManager.getInstance().getContext(), message);
                }
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("game_id", UserInformation.getInstance().getAppid());
        bundle.putString("c_game_id", UserInformation.getInstance().getData_c_game_id());
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(bundle);
        DoRequestUtils.doRequestWithLoading(SDKAppManager.getInstance().getContext(), cdKeyCallback,
                new RequestModel(UrlManager.getPlatformUrl().checkIsNeedCdKeyUrl(), httpRequestEntity));
    }

    /**
     * Validates an activation key for uid. Code 1 calls onSuccess with that code and an empty
     * Bundle, other codes call onFailure with the code and msg, and exceptions or transport errors
     * call onFailure with -1. A null or empty cdkey returns without any callback.
     */
    public void checkCdkey(String uid, String cdkey, final BaseGameSDKCallback callback) {
        if (TextUtils.isEmpty(cdkey)) return;
        DataCallback<JSONObject> cdKeyCallback = new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject paramObject) {
                try {
                    Logger.i("check cdkey:" + paramObject.toString());
                    int code = paramObject.optInt("code");
                    String msg = paramObject.optString("msg", "");
                    if (code == 1) {
                        callback.onSuccess(code, new Bundle());
                    } else {
                        callback.onFailure(code, msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFailure(-1, e.getMessage());
                }
            }

            @Override
            public void callbackError(String message, Throwable object) {
                callback.onFailure(-1, message);
            }
        };
        Bundle bundle = new Bundle();
        bundle.putString("active_key", cdkey);
        bundle.putString("uid", uid);
        bundle.putString("game_id", UserInformation.getInstance().getAppid());
        bundle.putString("c_game_id", UserInformation.getInstance().getData_c_game_id());
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(bundle);
        DoRequestUtils.doRequestWithLoading(SDKAppManager.getInstance().getContext(), cdKeyCallback,
                new RequestModel(UrlManager.getPlatformUrl().checkCdKeyUrl(), httpRequestEntity));
    }


    /**
     * Turns a successful reply into the local session in this order: preferences, login flag and
     * float view, the user Bundle for the game, SQUserInfo, account binding, success report,
     * anti-addiction check, enter-game report, then uid, timer and auth push. It reads data and
     * data.userinfo without null checks, so the reply must hold both.
     */
    private void notifyLoginSuccess(String loginType, JSONObject paramObject) {
        // The SDK context is cast to Activity and used instead of the calling flow's activity,
        // which normalLogin may already have finished.
        final Activity activity = (Activity) SDKAppManager.getInstance().getContext();
        Logger.d("jsonObject:" + paramObject.toString());
        final Bundle userInfo2Bundle = new Bundle();
        userInfo2Bundle.putString("apps", UserInformation.getInstance().getData_apps());
        JSONObject data = paramObject.optJSONObject("data");
        // app_pst is saved for autoLogin, getVouchersCount and bindSecurePhone. A reply without it
        // stores an empty string, which autoLogin then sends.
        String app_pst = data.optString("app_pst");
        userInfo2Bundle.putString("app_pst", app_pst);
        ApplicationPrefUtils.setString(activity, "app_pst", app_pst);// 保存该字段，自动登录使用

        String userInfoEnc = data.optString("xncd");
        ApplicationPrefUtils.setString(activity, "xncd", userInfoEnc);
        String gxid = data.optString("gxid");
        ApplicationPrefUtils.setString(activity, "gxid", gxid);
        // The login flag is set and the float view is shown before the anti-addiction check, so
        // both happen even when the game's callback is delayed by the dialogs below.
        UserInformation.getInstance().setLogin(true);
        FloatViewManager.getInstance().showFloatView(activity);

        // expire_time is read from the top level of the reply, not from data.
        userInfo2Bundle.putString("expire_time", paramObject.optString("expire_time"));

        String defMsg = activity.getString(ResourceMan.getStringId(activity,
                SDKAppManager.getInstance().getResName("SDK_LOGIN_SUCCESS")));
        userInfo2Bundle.putString("msg", defMsg);

        JSONObject userinfo = data.optJSONObject("userinfo"); // 登录成功返回的用户信息
        String login_account = userinfo.optString("login_account");
        String uid = userinfo.optString("uid");
        JSONObject for_show = userinfo.optJSONObject("for_show");
        // request_type is "1" when registerCallbackSuccess marked the data. Otherwise it is
        // whatever the server sent, or "" if absent.
        final String requestType = data.optString("request_type");// 新注册时为"1"
        Logger.i("loginSuccess uid:" + uid + "，requestType：" + requestType + "，regAccountType:" + regAccountType);

        ApplicationPrefUtils.setString(activity, "login_account", login_account); // 保存帐号
        // Every userinfo key is copied as a string after app_pst, apps, expire_time and msg, so a
        // userinfo key with one of those names overwrites the earlier value.
        Iterator<String> it = userinfo.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            // 再装载其他数据
            userInfo2Bundle.putString(key, userinfo.optString(key));
        }
        // 保存用户信息
        SQUserInfo sqUserInfo = new SQUserInfo();
        sqUserInfo.setUid(uid);
        sqUserInfo.setLogin_account(login_account);
        // Without for_show, neither the adult flag nor show_account is set, and SHOW_ACCOUNT keeps
        // its old value. IS_ADULT counts as adult only when it equals 1, and SHOW_NAME falls back
        // to login_account.
        if (for_show != null) {
            boolean isAdult = for_show.optInt("IS_ADULT", 0) == 1;
            sqUserInfo.setAdult(isAdult);
            String showName = for_show.optString("SHOW_NAME", login_account);
            ApplicationPrefUtils.setString(activity, "SHOW_ACCOUNT", showName);
            // 显示的登陆名称，缺省为登陆帐号
            sqUserInfo.setShow_account(showName);
        }
        UserInformation.getInstance().setmUser(sqUserInfo);

        // Binding gets the whole data object along with uid and account, after mUser has been
        // replaced.
        BindAccountManager.getInstance().processBindAccount(activity, uid, login_account, data);

        reportLoginSuccessEvent(uid, login_account, loginType);

        // antiResult is read right after processAntiResponseData returns, so the code relies on
        // that call filling it. The dismiss callback covers the case where a real-name dialog is
        // shown, and it continues only on state 1.
        final AntiAddictionManager.AntiResult antiResult = new AntiAddictionManager.AntiResult();
        // 判断是否弹出实名认证
        AntiAddictionManager.getInstance().processAntiResponseData(data, antiResult,
                new SQRealNameDialog.DialogDismissCallback() {
            @Override
            public void onDismiss(int state, String tips) {
                if (1 == state) {
                    // With isNeedBindSecurePhone, the game is told only after bindSecurePhone
                    // succeeds, which calls notifyCPLoginSuccess with the Bundle handed to it.
                    if (antiResult.isNeedBindSecurePhone) {
                        AntiAddictionManager.getInstance().showBindSecurePhoneDialog(activity, userInfo2Bundle);
                    } else {
                        notifyCPLoginSuccess(activity, userInfo2Bundle);
                    }
                    if (AccountManager.getInstance().getLoginModel() == 3) {
                        MiniGameAppManager.getInstance().reportEvent(AppQualityEvent.DOUYIN_MICROGAME_APP_REAL_NAME_SUCCESS);
                        AppQualityManager.report(AppQualityEvent.DOUYIN_MICROGAME_APP_REAL_NAME_SUCCESS);
                    }
                }
            }
        });
        // A user already real-named and not yet under anti-addiction lets the game be told right
        // away, without waiting for a dialog. Every other combination relies on the dismiss
        // callback above.
        if (antiResult.isRealnameAlready && !antiResult.isAntiAddictionAlready) {// 已实名，未防沉迷
            if (antiResult.isNeedBindSecurePhone) {
                AntiAddictionManager.getInstance().showBindSecurePhoneDialog(activity, userInfo2Bundle);
            } else {
                notifyCPLoginSuccess(activity, userInfo2Bundle);
            }
        }

        // 进入游戏上报
        try {
            Bundle bundle = new Bundle();
            // Wrapped so that a failing enter-game report cannot stop the uid, timer and auth-push
            // steps below.
            DataReportManager.getInstance().reportEnterGameData(activity, bundle, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The uid is set for third-party reporting before the login is reported. logout sets it
        // back to null and stops the timer started here.
        ThirdDataReportManager.getInstance().setUniqueUid(uid);
        GameDurationTimer.start();
        ThirdDataReportManager.getInstance().reportLogin(loginType);

        // Wrapped so that an exception from the auth push does not escape to the network callback
        // that called this method.
        try {
            AntiAddictionManager.getInstance().startAuthPush(SDKAppManager.getInstance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * setUserInfo runs for every login type, but only six types have an event. "douyin" and any
     * other type fall through the switch with no report.
     */
    private void reportLoginSuccessEvent(String uid, String login_account, String loginType) {
        AppQualityManager.UniqueUser uniqueUser = new AppQualityManager.UniqueUser(uid, login_account, loginType);
        AppQualityManager.setUserInfo(uniqueUser);
        switch (loginType) {
            case "account":
                AppQualityManager.report(AppQualityEvent.LOGIN_SUCCESS_ACCOUNT);
                break;
            case "wechat":
                AppQualityManager.report(AppQualityEvent.LOGIN_SUCCESS_WECHAT);
                break;
            case "shanyan":
                AppQualityManager.report(AppQualityEvent.LOGIN_SUCCESS_SHANYAN);
                break;
            case "quickLogin":
                AppQualityManager.report(AppQualityEvent.LOGIN_SUCCESS_QUICK);
                break;
            case "autoLogin":
                AppQualityManager.report(AppQualityEvent.LOGIN_SUCCESS_AUTO);
                break;
            case "phone":
                AppQualityManager.report(AppQualityEvent.LOGIN_SUCCESS_PHONE);
                break;
        }
    }


    /**
     * Records the login time, then hands the user Bundle to the game through the callback that
     * CallbackManager returns for 2, with code 10000. A null Bundle stops it before anything is
     * done.
     */
    private void notifyCPLoginSuccess(Activity activity, Bundle bundle) {
        if (bundle == null) return;
        Logger.i("回调研发登录成功:" + bundle);
        // 记录登录时间
        UserInformation.getInstance().setTcLoginTime(DateTimeUtil.getUnixTime());
        CallbackManager.getInstance().getCallback(2).onSuccess(
                10000, bundle);
        // The welcome toast uses show_account, which notifyLoginSuccess sets only when for_show
        // was present.
        WelcomeToast.show(activity, UserInformation.getInstance().getmUser().getShow_account());// 显示欢迎toast
        BindAccountManager.getInstance().tryOpenBindAccount(activity);
        BindAccountManager.getInstance().notifyBindAccountState(activity);
        // The voucher count is fetched with a null callback; its result only reaches the float
        // view.
        getVouchersCount(activity, null);
    }

    /**
     * 获取代金券个数
     */
    public void getVouchersCount(final Activity activity, final SDKCallback callback) {
        // The request is posted 2 * 1000 = 2000 ms later through a Handler on the calling thread's
        // Looper, so this must run on a thread that has one, such as the main thread. app_pst and
        // mUser are read when the runnable runs, not when it is posted.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {

                    @Override
                    public void callbackSuccess(JSONObject paramObject) {
                        try {
                            int code = paramObject.optInt("code");
                            // Only code 1 with a data array updates the float view. Transport
                            // errors are logged, and other replies are ignored.
                            if (code == 1) {
                                JSONArray dataArray = paramObject.optJSONArray("data");
                                if (dataArray != null) {
                                    int vouchersCount = getValidVouchersCount(dataArray);
                                    FloatViewManager.getInstance().setTextTipVouchersCount(vouchersCount);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void callbackError(String message, Throwable object) {
                        Logger.e("getVouchersCount fail! error:" + message);
                    }
                };
                Bundle requestBundle = new Bundle();
                String mApp_pst = ApplicationPrefUtils.getString(activity, "app_pst", "");
                requestBundle.putString("passport", mApp_pst);
                requestBundle.putString("game_id", UserInformation.getInstance().getAppid());
                requestBundle.putString("login_account", UserInformation.getInstance().getmUser()
                        .getLogin_account());
                requestBundle.putString("referer", UserInformation.getInstance().getData_referer());
                requestBundle.putString("uid", UserInformation.getInstance().getmUser().getUid());
                requestBundle.putString("c_game_id", UserInformation.getInstance().getData_c_game_id());
                // is_count "1" asks for the list used for counting; the count itself is computed
                // locally by getValidVouchersCount.
                requestBundle.putString("is_count", "1");// 获取个数
                HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);
                DoRequestUtils.doRequest(dataCallback, new RequestModel(UrlManager.getPlatformUrl()
                        .vouchersCountUrl(), httpRequestEntity));
            }
        }, 2 * 1000);
    }

    /**
     * Counts vouchers whose is_timeout and is_disabled are both not 1, with a missing flag
     * counting as 0. Example: [{is_timeout:1},{is_disabled:1},{}] gives 1. An element that is not
     * a JSONObject throws a ClassCastException, which is caught below, so the count found so far
     * is returned.
     */
    private int getValidVouchersCount(JSONArray dataArray) {
        int count = 0;
        if (dataArray == null || dataArray.length() <= 0) return 0;
        try {
            for (int i = 0; i < dataArray.length(); i++) {
                int is_timeout = (int) ((JSONObject) dataArray.get(i)).optInt("is_timeout", 0);
                int is_disabled = (int) ((JSONObject) dataArray.get(i)).optInt("is_disabled", 0);

                // 已过期或已停用的代金券不计入
                if ((is_timeout != 1) && (is_disabled != 1)) {
                    count++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return count;
    }

    /**
     * 绑定安全手机
     */
    public void bindSecurePhone(final Activity activity, final String phone, final String smsCode, final Bundle bundle,
                                final SDKCallback callback) {
        // Returns without any callback when activity is null.
        if (activity == null) return;

        final Bundle requestBundle = new Bundle();
        requestBundle.putString("st", "1");
        requestBundle.putString("s", "1");
        requestBundle.putString("phone", EncUtil.enc(phone));
        requestBundle.putString("phone_code", smsCode);
        // The session token is the app_pst saved by notifyLoginSuccess, and is empty if none is
        // stored.
        String tk = ApplicationPrefUtils.getString(activity, "app_pst", "");
        requestBundle.putString("app_pst", tk);
        requestBundle.putString("from", "0");
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(requestBundle);

        DataCallback<JSONObject> dataCallback = new DataCallback<JSONObject>() {

            @Override
            public void callbackSuccess(JSONObject paramObject) {
                // json stays empty if toString fails, so the reports below then carry an empty
                // response.
                String json = "";
                try {
                    json = paramObject.toString();
                    Logger.i("bindSecurePhone，paramObject:" + json);
                    int code = paramObject.optInt("code");

                    // The fallback message is "errorCode: " plus the code; for example, a reply
                    // without a code gives "errorCode: 0".
                    String defMsg = "errorCode: " + code;
                    String msg = paramObject.optString("msg", defMsg);
                    if (code == 1) {
                        // On code 1, the raw response goes to callback.onFinished first; then
                        // notifyCPLoginSuccess tells the game, using the Bundle passed in.
                        callback.onFinished(json);
                        notifyCPLoginSuccess(activity, bundle);
                    } else {
                        if (StringVerifyUtil.isNotEmpty(msg)) {
                            SDKUtil.showToastByData(activity, msg);
                        }
                        // The report holds the SMS code and the whole response text. The callback
                        // is not called on this path.
                        Map<String, String> errorMap = new HashMap<>();
                        errorMap.put("smsCode", smsCode);
                        errorMap.put("json", json);
                        AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_FAILED, errorMap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.i("bindSecurePhone error:" + e.getMessage());
                    Map<String, String> errorMap = new HashMap<>();
                    errorMap.put("smsCode", smsCode);
                    errorMap.put("json", json);
                    errorMap.put("exception", e.toString());
                    AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_FAILED, errorMap);
                }

            }

            @Override
            public void callbackError(String message, Throwable object) {
                if (StringVerifyUtil.isNotEmpty(message)) {
                    SDKUtil.showToastByData(activity, message);
                }
                // Transport failures are reported under the same event, with the message in
                // "error" instead of the response text.
                Map<String, String> errorMap = new HashMap<>();
                errorMap.put("smsCode", smsCode);
                errorMap.put("error", message);
                errorMap.put("exception", object != null ? object.toString() : "");
                AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_FAILED, errorMap);
            }
        };

        DoRequestUtils.doRequest(dataCallback, new RequestModel(UrlManager.getPlatformUrl().bindSecurePhoneUrl(),
                httpRequestEntity));
    }
}
