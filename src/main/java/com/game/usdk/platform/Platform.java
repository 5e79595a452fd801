/*
 * Provides the shared base for a channel platform plugin that serves both the user and the pay
 * plugin APIs, leaving the platform-specific steps to subclasses through initPlatform,
 * loginPlatform and payPlatform. Control runs init, then initPlatform, then login and
 * loginPlatform; a subclass then sends its platform user through loginVerifyToken, whose server
 * reply goes through prepareLoginSuccess and the real-name branches before the game's listener
 * hears of success and anti-addiction polling starts. Pay sends an order request and hands the
 * reply either to payPlatform or to an in-app web page. Listeners, pdata strings and the
 * pending-login flag are static, so they are shared by every instance. A switch-account listener
 * must be set before init, and a login made before init finishes is replayed once it does.
 */
package com.game.usdk.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.game.usdk.GameUSDK;
import com.game.usdk.adapter.JsonStringAdapter;
import com.game.usdk.interfaces.IGamePayPluginApi;
import com.game.usdk.interfaces.IGameUserPluginApi;
import com.game.usdk.listener.GameUExitListener;
import com.game.usdk.listener.GameUGoPageListener;
import com.game.usdk.listener.GameUInitListener;
import com.game.usdk.listener.GameULoginListener;
import com.game.usdk.listener.GameULogoutListener;
import com.game.usdk.listener.GameUPayListener;
import com.game.usdk.listener.GameURealNameListener;
import com.game.usdk.listener.GameUSwitchAccountListener;
import com.game.usdk.manager.ActivitiesManager;
import com.game.usdk.manager.AntiAddictionManager;
import com.game.usdk.manager.AppQualityManager;
import com.game.usdk.manager.DataReportManager;
import com.game.usdk.manager.EventManager;
import com.game.usdk.model.GameUChannel;
import com.game.usdk.model.GameUDeviceInfo;
import com.game.usdk.model.GameUGameData;
import com.game.usdk.model.GameUOrder;
import com.game.usdk.model.GameUPayIdentityVerification;
import com.game.usdk.model.GameUPlatformUser;
import com.game.usdk.model.GameUReqOfOrder;
import com.game.usdk.model.GameUReqOfVerifyToken;
import com.game.usdk.model.GameURespOfVerify;
import com.game.usdk.model.GameUser;
import com.game.usdk.model.TrackEventEnum;
import com.game.usdk.weidget.GameUSDKCommonDialog;
import com.game.usdk.weidget.GameUSDKInRealNameDialog;
import com.game.usdk.weidget.GameUSDKRealNameDialog;
import com.game.usdk.weidget.webview.WebViewUtils;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.game.usdk.xutils.tools.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Platform implements IGameUserPluginApi, IGamePayPluginApi {

    /**
     * Plain Gson instance used to turn request objects into flat string maps and to parse decoded
     * pay data; prepareLoginSuccess builds its own instance instead, because it needs a custom
     * String adapter.
     */
    private final Gson gson = new Gson();
    /**
     * Set by the constructor and replaced on every init, login and pay call, so later dialogs,
     * toasts and web views use the context from the most recent of those calls.
     */
    protected Context platformContext;
    /**
     * Becomes true only in the success callback that init passes to initPlatform. login checks it
     * to decide whether to run now or wait for init to finish.
     */
    private boolean inited;
    /**
     * The last non-null game data passed to reportData. reportScene needs it, so scenes can only
     * be reported after at least one reportData call.
     */
    private GameUGameData roleInfo;
    /**
     * Copied from GameUSDK during init. A null value makes init fail at once.
     */
    protected GameUSwitchAccountListener switchAccountListener;

    public Platform(Context context) {
        this.platformContext = context;
    }

    /**
     * Reports every method name as supported. Subclasses can override this to narrow the list.
     */
    @Override
    public boolean isSupportMethod(String methodName) {
        return true;
    }

    /**
     * Static, so the callback from the latest init call on any instance is the one the wrapped
     * init callbacks forward to.
     */
    private static GameUInitListener mInitListener;
    /**
     * Both strings are filled from the server's pdata in prepareLoginSuccess and read by
     * queryAntiAddiction, so anti-addiction polling works only after a successful token check has
     * stored them.
     */
    protected static String verifyTokenExtdata = "";
    protected static String addictionExtdata = "";
    protected static int MAX_AUTO_RETRY_COUNT = 5;

    /**
     * Fixed order: check the switch-account listener, report the game launch, send the activation
     * report, then start the subclass's initPlatform with a wrapping listener that records the
     * result.
     */
    @Override
    public void init(final Context context, GameUInitListener initListener) {

        LoggerU.i("[Platform] => init");
        this.platformContext = context;
        mInitListener = initListener;
        switchAccountListener = GameUSDK.getInstance().getSwitchAccountListener();
        // The public static flag is overwritten from the overridable hook on each init, so a
        // subclass decides for every instance whether events are ignored.
        isIgnoreReportEvent = isIgnoreReportEvent();
        LoggerU.i("[Platform] isIgnoreReportEvent: " + isIgnoreReportEvent);
        // 切换账号回调为必设置回调，全部封装在其中
        if (switchAccountListener == null) {
            Log.e("GameUSDK", "[init] failed,请在init接口前设置切换账号回调，参考： GameUSDK.getInstance().setSwitchAccountListener()");
            initListener.initFail(-1, "请在init接口前设置切换账号回调，详见文档。");
            return;
        }
        // A failure while building or sending the launch event is only printed, so it never stops
        // init.
        try {
            // 启动游戏
            JSONObject extInfoObj = new JSONObject();
            extInfoObj.put("guid", DataReportManager.getInstance().getGUID());
            DataReportManager.getInstance().reportEvent(TrackEventEnum.LAUNCH_GAME, extInfoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        LoggerU.i("发送激活数据");
        // 游戏激活
        activeReport(context);
        // The subclass's own init result is routed through this wrapper, so inited is always
        // updated before the game's listener is told.
        initPlatform(this.platformContext, new GameUInitListener() {
            // A login() made before init finished left the listener and isWantLogin set; that
            // login now runs straight through loginPlatform on the thread that delivered
            // initSuccess. The main-thread posting, activation report, login event and float-view
            // removal that login() performs are skipped on this path.
            @Override
            public void initSuccess() {
                inited = true;
                mInitListener.initSuccess();
                if (mLoginListener != null && isWantLogin) {
                    loginPlatform(Platform.this.platformContext, mLoginListener);
                }

            }

            // Clears inited, so any later login() call only records its listener and waits.
            @Override
            public void initFail(int ret_code, String ret_msg) {
                inited = false;
                mInitListener.initFail(ret_code, ret_msg);
            }
        });
    }

    /**
     * 平台初始化，需要子类实现。在init()中，激活上报之后调用该方法。
     */
    protected abstract void initPlatform(Context context, GameUInitListener listener);

    /**
     * 激活上报
     *
     * @param context
     */
    private void activeReport(final Context context) {
        // A null context ends the report quietly. Otherwise subclasses add fields to the map
        // through onActiveReportExtra before the device info is sent.
        if (context == null) {
            return;
        }
        Map<String, String> extra = new HashMap<>();
        onActiveReportExtra(extra);
        DataReportManager.getInstance().reportDeviceInfo(context, extra);
    }

    /**
     * Hook for subclasses to add key/value pairs to the activation report. The default adds
     * nothing.
     */
    protected void onActiveReportExtra(Map<String, String> extra) {

    }

    /**
     * Read once per init into the static isIgnoreReportEvent. The default returns false.
     */
    protected boolean isIgnoreReportEvent() {
        return false;
    }

    /***
     * 登录结果监听器
     */
    private static GameULoginListener mLoginListener;
    /**
     * Sent as the pdata field of every order request. It starts empty and is protected static so
     * that platform code can set it before pay.
     */
    protected static String payExtData = "";
    /**
     * Public static copy of isIgnoreReportEvent(), refreshed by each init.
     */
    public static boolean isIgnoreReportEvent = false;

    /**
     * Records that the game asked to log in. Once set, a later successful init starts
     * loginPlatform with the stored listener.
     */
    public static boolean isWantLogin = false;

    /**
     * 游戏平台登录
     *
     * @param context
     * @param loginListener
     */
    @Override
    public void login(final Context context, final GameULoginListener loginListener) {
        // When init has not succeeded yet, login only stores the listener and sets isWantLogin,
        // and the call is replayed by init's success callback. Once init has succeeded, the work
        // is posted to the main looper so that the subclass's login UI runs on the UI thread
        // whichever thread called login.
        LoggerU.i("[Platform] => login");
        this.platformContext = context;
        mLoginListener = loginListener;
        isWantLogin = true;
        if (!inited) {
            LoggerU.i("[Platform] => login  false");
            return;
        }
        // 回到主线程执行登录
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                activeReport(context);
                DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_INVOKE_LOGIN, "");
                // 平台登录
                loginPlatform(context, loginListener);
                //删除浮点
                ActivitiesManager.INSTANCE.destroyFloatView();
            }
        });
    }

    /**
     * 平台登录，需要子类实现。在login()中，会调用该方法。
     */
    protected abstract void loginPlatform(Context context, GameULoginListener loginListener);

    /**
     * Sends the platform user's puid, pdata and ptoken, together with the interceptor pid, to the
     * login server. The success reply goes to prepareLoginSuccess; each failure calls
     * loginFail(-1, ...) and sends a verify-token-fail event.
     */
    protected void loginVerifyToken(Context context, GameUPlatformUser platformUserInfo, final GameULoginListener loginListener) {
        LoggerU.i("[Platform] => loginVerifyToken");

        // The listener gets a failure and no request is sent when the platform user is missing.
        if (platformUserInfo == null) {
            loginListener.loginFail(-1, "第三方用户信息不能为空。");
            return;
        }
        try {
            // 发送校验token上报, eg.puid, puname
            JSONObject extInfoObj = new JSONObject();
            extInfoObj.put("puid", platformUserInfo.getPuid());
            extInfoObj.put("puname", platformUserInfo.getPuname());
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_LOGIN_SUCCESS, extInfoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 拼装请求参数
        GameUReqOfVerifyToken verifyTokenReq = new GameUReqOfVerifyToken(context);
        verifyTokenReq.puid = platformUserInfo.getPuid();
        verifyTokenReq.pdata = platformUserInfo.getPdata();
        verifyTokenReq.ptoken = platformUserInfo.getPtoken();
        verifyTokenReq.pid = GameUSDK.getInstance().getInterceptorPid();
        // Serialising the request object and reading it back as HashMap<String, String> flattens
        // its fields into the string map postRequest needs. Gson leaves out null fields by
        // default, so unset fields are not posted.
        String params_json = gson.toJson(verifyTokenReq);
        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        HashMap<String, String> reqMap = gson.fromJson(params_json, type);

        LoggerU.e("测试回调，发行请求开始");
        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(context, true);
        sdkNetworkApi.postRequest("https://login-api.example/index.php?c=sdk-login&a=act_login", reqMap, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LoggerU.i("[Platform] => loginVerifyToken：" + data);
                // prepareLoginSuccess may stop at a dialog without finishing the login, but the
                // type-1000 game data below is reported either way.
                prepareLoginSuccess(data, loginListener);
                GameUGameData gameData = new GameUGameData();
                // reportData also stores this bare object as roleInfo, so reportScene stops
                // reporting "roleInfo is null" from this point on, even before the game reports a
                // role.
                gameData.setDataType(1000);
                reportData(gameData);
            }

            @Override
            public void onError(int code, String message, String data) {
                // A server-side rejection reports code -1 to the game whatever the server code
                // was. The real code goes only into the err_code of the failure event, as a
                // string, for example "401".
                loginListener.loginFail(-1, message);
                LoggerU.i("[Platform] => loginVerifyToken：onError");
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.toast(platformContext, message);
                }
                try {
                    JSONObject extInfoObj = new JSONObject();
                    extInfoObj.put("err_code", code + "");
                    extInfoObj.put("err_msg", message);
                    DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_VERIFY_TOKEN_FAIL, extInfoObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetError(String errorMsg) {
                // Network failures use the fixed code -1000 in the event, and the message is
                // prefixed with "onNetError：" so they can be told apart from server rejections.
                loginListener.loginFail(-1, errorMsg);
                LoggerU.i("[Platform] => loginVerifyToken：onNetError");
                try {
                    // 发送校验token结果上报
                    JSONObject extInfoObj = new JSONObject();
                    extInfoObj.put("err_code", -1000);
                    extInfoObj.put("err_msg", "onNetError：" + errorMsg);
                    DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_VERIFY_TOKEN_FAIL, extInfoObj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 在校验token成功后，由子类执行后续逻辑
     *
     * @param prepareLoginSuccess
     */
    protected void loginSuccess(String prepareLoginSuccess, GameULoginListener loginListener) {

    }

    /**
     * Parses the verify reply, builds the GameUser, stores pdata for anti-addiction and then
     * branches on getXwsm(). "0" goes to a dialog when getXfcn() is "1" and otherwise logs in. "1"
     * opens the real-name view when getMyrn() is "1" and otherwise a skippable auth dialog. "2"
     * opens the auth dialog with the extra false flag. "3" opens the in-app real-name dialog. "4"
     * fails the login. Any other value, including null, returns without telling the listener
     * anything.
     */
    private void prepareLoginSuccess(final String respData, final GameULoginListener loginListener) {
        if (TextUtils.isEmpty(respData)) {
            loginListener.loginFail(-1, "数据异常，数据为空。");
            return;
        }
        GsonBuilder builder = new GsonBuilder();

        // The String adapter is registered only on this local Gson, so the shared gson field is
        // not affected by it.
        builder.registerTypeAdapter(String.class, new JsonStringAdapter());
        Gson gson = builder.create();

        // Gson returns null for empty JSON, which is caught by the check below. Malformed JSON
        // throws instead, and nothing in this method catches that.
        GameURespOfVerify verifyResp = gson.fromJson(respData, GameURespOfVerify.class);
        if (verifyResp == null) {
            loginListener.loginFail(-1, "数据异常，GameURespOfVerify 为空。");
            LoggerU.e("GameURespOfVerify为空， 解析JSON错误");
            return;
        }
        // Every field of the user below comes from the userinfo object except the token, which
        // comes from getApp_pst().
        if (verifyResp.getUserinfo() == null) {
            loginListener.loginFail(-1, "数据异常，Userinfo 为空。");
            LoggerU.e("verifyResp.getUserinfo() is NULL !");
            return;
        }
        final GameUser user = new GameUser();
        user.setUid(verifyResp.getUserinfo().uid);
        user.setToken(verifyResp.getApp_pst());
        user.setPuid(verifyResp.getUserinfo().puid);
        user.setUname(verifyResp.getUserinfo().login_account);
        // Both static strings get the same pdata. queryAntiAddiction later sends one as the push
        // pdata and the other as the start argument.
        verifyTokenExtdata = verifyResp.getPdata();
        addictionExtdata = verifyTokenExtdata;
        GameUSDK.getInstance().setGameUser(user);
        //进行防沉迷和实名认证的请求轮询
        AntiAddictionManager.getInstance().setPushPdata(verifyResp.getPdata());
        // The user is registered with the quality manager before any branch, so this also happens
        // when the branch ends at a dialog or a failure.
        AppQualityManager.setUniqueUser(new AppQualityManager.UniqueUser(user.getUid(), user.getUname(), "account"));
        //处理实名认证数据
        if ("0".equals(verifyResp.getXwsm())) {
            //未返回实名信息
            if ("1".equals(verifyResp.getXfcn())) {
                //没有实名信息需要弹出实名认证提示框
                AntiAddictionManager.getInstance().showAntiAddictionDialog(false, verifyResp.getSwtxt(),
                        verifyResp.getSwcot(), verifyResp.getSwal(), null);
            } else {
                // Only this sub-branch finishes the login directly. In the "1" sub-branch above,
                // this method never calls loginSuccess once the anti-addiction dialog is shown.
                loginSuccess(user, respData, loginListener); // 进入游戏
            }
        } else if ("1".equals(verifyResp.getXwsm())) {
            // With getMyrn() equal to "1", the base class only calls showFXRealNameView, which is
            // empty here, so a subclass must override it for this path to go anywhere.
            if ("1".equals(verifyResp.getMyrn())) {
                showFXRealNameView();
            } else {
                //需要进行实名认证
                AntiAddictionManager.getInstance().showFXRealNameAuthDialog(true, new GameUSDKRealNameDialog.DialogDismissCallback() {
                    @Override
                    public void onDismiss(int code) {
                        handleRealNameCallback(code, user, respData, loginListener);
                    }
                });
            }
        } else if ("2".equals(verifyResp.getXwsm())) {
            //弹出对话框，并返回
            AntiAddictionManager.getInstance().showFXRealNameAuthDialog(true, false,
                    new GameUSDKRealNameDialog.DialogDismissCallback() {
                        @Override
                        public void onDismiss(int code) {
                            handleRealNameCallback(code, user, respData, loginListener);
                        }
                    });
        } else if ("3".equals(verifyResp.getXwsm())) {
            //需要实名认证,非法用户,请求第三方实名验证
            AntiAddictionManager.getInstance().showInRealNameAuthDialog(new GameUSDKInRealNameDialog.OnRealNameResultListener() {
                @Override
                public void onRealNameSuccess() {
                    loginSuccess(user, respData, loginListener);
                }
            });
        } else if ("4".equals(verifyResp.getXwsm())) {
            //未成年用户不允许登录
            loginListener.loginFail(-1, "未成年用户不允许登录。");
        }
    }

    /**
     * 处理实名认证的回调方法
     */
    private void handleRealNameCallback(int code, final GameUser user, final String respData, final GameULoginListener loginListener) {
        // Maps the dismiss code of a real-name dialog to a next step. Code 1 enters the game at
        // once, code 2 opens the in-app real-name dialog and enters on success, and any other code
        // leaves the login unfinished with no listener call.
        switch (code) {
            case 1:
                //不进行实名认证直接登录游戏
                loginSuccess(user, respData, loginListener);
                break;
            case 2:
                //进行实名认证
                AntiAddictionManager.getInstance().showInRealNameAuthDialog(new GameUSDKInRealNameDialog.OnRealNameResultListener() {
                    @Override
                    public void onRealNameSuccess() {
                        loginSuccess(user, respData, loginListener);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Final step of every successful path. It sends the verify-token-success event with the uid,
     * tells the game's listener, starts anti-addiction polling and then calls the two-argument
     * protected hook of the same name for subclasses.
     */
    private void loginSuccess(GameUser user, String respData, GameULoginListener listener) {
        LoggerU.i("loginSuccess,data:" + respData);
        /**
         * 发送校验token结果上报, eg.uid
         */
        try {
            JSONObject extInfoObj = new JSONObject();
            extInfoObj.put("uid", user.getUid());
            DataReportManager.getInstance().reportEvent(TrackEventEnum.SDK_VERIFY_TOKEN_SUCCESS, extInfoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 收到登录返回
        listener.loginSuccess(user);
        // Runs after the listener call, so the stored pdata strings from prepareLoginSuccess are
        // already set. No real-name listener is passed from here.
        queryAntiAddiction(platformContext, null);
        // Calls the protected two-argument overload, which is empty in this class, with the raw
        // reply JSON so that subclasses can read extra fields from it.
        loginSuccess(respData, listener);
    }

    /**
     * 判断Activity是否可用
     */
    public static boolean isValidActivity(Activity activity) {
        // A null activity is always invalid. On API 17 and later, isDestroyed exists and the
        // activity counts as invalid only when it is both finishing and destroyed; on older
        // levels, finishing alone is enough.
        if (activity == null) {
            LoggerU.e("isValidActivity " + "Activity is null!");
            return false;
        }
        boolean valid = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (activity.isFinishing() && activity.isDestroyed()) {
                LoggerU.e("isValidActivity " + "Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing() + " isDestroyed-->" + activity.isDestroyed());
                valid = false;
            }
        } else {
            if (activity.isFinishing()) {
                LoggerU.e("isValidActivity " + "Activity is invalid. " + activity + " isFinishing-->" + activity.isFinishing());
                valid = false;
            }
        }
        return valid;
    }

    /**
     * 退出游戏时，显示退出对话框封装，各个平台可能会有不同。
     *
     * @param context
     * @param exitListener
     */
    protected void showExitDialog(final Context context, final GameUExitListener exitListener) {
        // Only a live Activity can host the dialog, so any other context, or a finishing activity,
        // returns without a dialog and without calling exitListener. Exceptions are printed and
        // swallowed.
        try {
            if (!(context instanceof Activity)) {
                return;
            }
            if (!isValidActivity((Activity) context)) {
                return;
            }
            final GameUSDKCommonDialog normalDialog = new GameUSDKCommonDialog(context);
            // The dialog is shown before its title, message and buttons are set, so those setters
            // run on a dialog that is already visible.
            normalDialog.show();
            normalDialog.setTitle("退出提示");
            normalDialog.setMessage("不再多玩一会吗？ ");
            normalDialog.setButton1("退出游戏", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                    reportSDKExitEvent();
                    // 延迟回调退出
                    Handler handler = new Handler();
                    // The no-argument Handler binds to the looper of the click's thread, which is
                    // the UI thread. The game's exitSuccess fires 500 ms after the dialog closes
                    // and the exit event is sent.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            exitListener.exitSuccess();
                        }
                    }, 500);
                }
            });

            normalDialog.setButton2("继续玩", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    normalDialog.dismiss();
                    // 继续游戏
                }
            });
            normalDialog.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登出，各个平台可能会有不同。
     *
     * @param context
     * @param logoutListener
     */
    @Override
    public void logout(Context context, GameULogoutListener logoutListener) {
        // Clears the stored user, cancels the anti-addiction timer and tears down the activities
        // manager. The logoutListener argument is not called by this base version.
        LoggerU.i("[Platform] => logout");
        sdkLogout();
        AntiAddictionManager.getInstance().cancelAddictionAuthTimerTask();
        ActivitiesManager.INSTANCE.onDestroy();
    }

    /**
     * 预支付，各个子类进行实现。
     */
    protected void payPreOrder(Context context, GameUOrder order) {
        // Called by pay after the login check and before the order request is built; the base
        // version only logs.
        LoggerU.i("[Platform] => payPreOrder");
    }

    /**
     * 退出登录
     */
    protected void sdkLogout() {
        // Replaces the user with a fresh GameUser rather than null, so code that calls
        // getGameUser() afterwards still gets an object.
        GameUSDK.getInstance().setGameUser(new GameUser());
    }

    /**
     * Static copies of the latest pay call's order and listener, overwritten on each call.
     */
    private static GameUOrder mOrder;
    private static GameUPayListener mPayListener;

    /**
     * Builds the order request from the GameUOrder, the logged-in user and the SDK settings, adds
     * channel data, posts it, and on success routes the returned pdata either to the web pay page
     * or to the subclass's payPlatform. Server error codes choose real-name, anti-addiction or
     * identity-check flows.
     */
    @Override
    public void pay(final Context context, final GameUOrder order, final GameUPayListener payListener) {
        LoggerU.i("[Platform] => pay");
        this.platformContext = context;
        mOrder = order;
        mPayListener = payListener;

        // An empty uid means no finished login, so the only result is a toast; the pay listener is
        // not called.
        if (TextUtils.isEmpty(GameUSDK.getInstance().getGameUser().getUid())) {
            ToastUtil.toast(context, "请先登录。");
            return;
        }

        // Runs before the request object exists, so subclasses can set payExtData here and have it
        // sent as pdata.
        payPreOrder(context, order);

        // 1. 构造请求参数
        GameUReqOfOrder orderReq = new GameUReqOfOrder(context);
        orderReq.uid = GameUSDK.getInstance().getGameUser().getUid();
        orderReq.appid = GameUSDK.getInstance().getInterceptorPid();
        orderReq.game_id = GameUSDK.getInstance().getAppId();
        orderReq.order_no = order.getCpOrderId();
        orderReq.money = order.getRealPayMoney();
        // A game coin count of zero or more is sent as is. A negative count is computed as ratio
        // times money and cast to int, for example a ratio of 10 and money of 6 give 60.
        if (order.getGameCoin() >= 0) {
            orderReq.game_coin = order.getGameCoin();
        } else {
            // The cast truncates toward zero, so a ratio of 0.5 with money of 3 sends 1, not 1.5.
            orderReq.game_coin = (int) (order.getRadio() * order.getRealPayMoney());
        }
        orderReq.product_id = order.getProductId();
        orderReq.subject = order.getProductName();
        orderReq.actor_id = order.getRoleId();
        orderReq.actor_name = order.getRoleName();
        orderReq.sid = "" + order.getServerId();
        orderReq.sname = order.getServerName();
        orderReq.ext = order.getExt();
        orderReq.app_ext = order.getAppExt();
        orderReq.pdata = payExtData;
        orderReq.time = order.getOrderTime();
        orderReq.sign = order.getSign();
        orderReq.device_info = new GameUDeviceInfo(context).getDeviceInfo();
        orderReq.login_account = GameUSDK.getInstance().getGameUser().getUname();
        orderReq.pt_type = DataReportManager.getInstance().getGameChannel().pt_type;
        // Role details go into a nested JSON string called pdata_ext rather than into top-level
        // fields. A failed put is only printed, so the string may be missing later keys.
        JSONObject jsRoleData = new JSONObject();
        try {
            jsRoleData.put("actor_name", order.getRoleName());
            jsRoleData.put("role_level", order.getRoleLevel());
            jsRoleData.put("role_level_born", order.getRoleBronLevel());
            jsRoleData.put("role_type", order.getRoleType());
            jsRoleData.put("game_radio", order.getRadio());
            jsRoleData.put("guild_name", order.getPartyName());
            //新增的角色更新时间
            jsRoleData.put("role_upgrade_time", order.getRoleLevelMTime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        orderReq.pdata_ext = jsRoleData.toString();
        orderReq.pid = GameUSDK.getInstance().getInterceptorPid();
        orderReq.ap_ext = GameUSDK.getInstance().getPlatformId();
        // params_json is kept final because the success callback attaches it to the returned pdata
        // object under "distribute".
        final String params_json = gson.toJson(orderReq);
        LoggerU.i("pay params_json:" + params_json);
        HashMap<String, String> reqMap = gson.fromJson(params_json, new TypeToken<HashMap<String, String>>() {
        }.getType());
        // 拼装渠道信息
        GameUChannel.wrapperChannelData(reqMap);
        // The order's own child game id wins; the SDK-wide id is used only when the order's id is
        // empty or null.
        String fxChildGameId = order.getChildGameId();
        if (TextUtils.isEmpty(fxChildGameId)) {
            fxChildGameId = GameUSDK.getInstance().getChildGameId();
        }
        reqMap.put("fx_c_game_id", fxChildGameId);
        reqMap.put("fx_yssdk", GameUSDK.getInstance().isFromH5() ? "1" : "0");
        EventManager.postEvent(6070, reqMap);
        SDKNetworkApi sdkNetworkApi = new SDKNetworkApi(context, true);
        final GameUPayListener listener = payListener;
        sdkNetworkApi.postRequest("https://pay-api.example/index.php?c=order_android_sdk&a=create_order_v2", reqMap, new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LoggerU.i("orderTask, onSuccess,data:" + data);
                try {
                    // Any parse failure in this block is only logged, so neither payPlatform nor
                    // the listener is called when data is not valid JSON.
                    JSONObject dataObj = new JSONObject(data);
                    String moid = dataObj.optString("order_id");
                    try {
                        // getJSONObject returns the nested object itself, so adding "distribute"
                        // changes dataObj in place. When pdata is a JSON object, the payData read
                        // below includes the posted request JSON; when it is a plain string,
                        // getJSONObject throws and payData is that string unchanged.
                        JSONObject pdataObj = dataObj.getJSONObject("pdata");
                        pdataObj.put("distribute", params_json);
                    }catch (JSONException e){
                        LoggerU.w("pdata非json，数据格式异常");
                    }
                    // optString turns an object value into its JSON text, so payData is always a
                    // string. It is empty when the key is missing.
                    String payData = dataObj.optString("pdata");
                    LoggerU.i("orderTask, onSuccess, payData:" + payData);
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("pdata", payData);
                    EventManager.postEvent(6071, extra);
                    HashMap<String, String> extra2 = new HashMap<>();
                    extra2.put("pdata", payData);
                    EventManager.postEvent(6041, extra2);
                    //根据后台返回的字段值来判断是否走H5网页支付
                    if (dataObj.has("pay37h5") && dataObj.optInt("pay37h5") == 1) {
                        switchPay(payData);
                    } else {
                        payPlatform(context, order, moid, payData, listener);
                    }
                } catch (Exception e) {
                    LoggerU.e("JSON parsing error: " + e.getMessage());
                }
            }

            @Override
            public void onError(int code, String message, String data) {
                LoggerU.e("pay onError, code:" + code + ",msg:" + message);
                // Each branch handles the failure in its own way. The -1001 branch and the -1002
                // to -1006 branches show dialogs and do not call payFail, while the identity-check
                // branches without an Activity and the default branch do call it. The 6072 event
                // after the switch is sent for every code.
                switch (code){
                    case -1001:{
                        try {
                            JSONObject dataObj = new JSONObject(data);
                            // A missing "myrn" counts as "1", so only an explicit "2" opens the
                            // auth dialog; anything else posts showFXRealNameView to the main
                            // thread.
                            String myrn = dataObj.optString("myrn", "1");
                            if ("2".equals(myrn)) {
                                AntiAddictionManager.getInstance().showFXRealNameAuthDialog(false, new GameUSDKRealNameDialog.DialogDismissCallback() {
                                    @Override
                                    public void onDismiss(int code) {
                                        if (code == 1) {
                                            // Dismiss code 1 starts the whole pay flow again from
                                            // the start, including the login check and a new order
                                            // request with the same order.
                                            pay(context, order, listener);
                                        }
                                    }
                                });
                            } else {
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showFXRealNameView();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                    // The server message is shown in a confirm dialog, and the pay listener is not
                    // told of the failure.
                    case -1002:
                    case -1003:
                    case -1004:
                    case -1005:
                    case -1006:
                        AntiAddictionManager.getInstance().showAntiAddictionTipsConformDialog(message);
                        break;
                    // 40001 selects face recognition and 40002 selects real-name verification. The
                    // order id, id number, name and face tips come from the error data, and any
                    // that cannot be read stay empty strings.
                    case 40001:
                    case 40002: {
                        String orderId = "";
                        String idNumber = "";
                        String idName = "";
                        String faceTips = "";
                        try {
                            JSONObject dataObj = new JSONObject(data);
                            orderId = dataObj.optString("order_id");
                            idNumber = dataObj.optString("idNumber");
                            idName = dataObj.optString("idName");
                            faceTips = dataObj.optString("face_tips");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The verification hook needs an Activity. Any other context turns the
                        // error into payFail(-1, message).
                        if (context instanceof Activity) {
                            GameUPayIdentityVerification.Type type;
                            if (code == 40001) {
                                type = GameUPayIdentityVerification.Type.FACE_RECOGNITION;
                            } else {
                                type = GameUPayIdentityVerification.Type.REAL_NAME_VERIFICATION;
                            }
                            GameUPayIdentityVerification identityVerification = new GameUPayIdentityVerification(type,
                                    orderId, idNumber, idName);
                            identityVerification.setFaceTips(faceTips);
                            onPayIdentityVerification((Activity) context, identityVerification);
                        } else {
                            listener.payFail(-1, message);
                        }
                        break;
                    }
                    default:
                        CommonUtils.showToast(GameUSDK.getInstance().getContext(), message);
                        listener.payFail(-1, message);
                        break;
                }
                // A null data string goes into the map as a null value.
                HashMap<String, String> extra = new HashMap<>();
                extra.put("code", code + "");
                extra.put("message", message);
                extra.put("data", data);
                EventManager.postEvent(6072, extra);
            }

            @Override
            public void onNetError(String errorMsg) {
                LoggerU.e("pay onNetError, msg:" + errorMsg);
                // Network failures always report code -1 to the game. The raw message goes into
                // event 6073.
                listener.payFail(-1, errorMsg);
                HashMap<String, String> extra = new HashMap<>();
                extra.put("errorMsg", errorMsg);
                EventManager.postEvent(6073, extra);
            }
        });
    }

    /**
     * Receives the server's order_id and pdata string, which may carry the "distribute" request
     * JSON, and must finish the payment on the platform and report the outcome to the listener.
     */
    protected abstract void payPlatform(Context mContext, GameUOrder order, String orderId, String payData, GameUPayListener listener);

    @Override
    public void manageAllSubscriptions(Context context) {

    }

    /**
     * Called for server codes 40001 and 40002 when pay was called with an Activity. The base
     * version does nothing, so the pay listener hears nothing on this path unless a subclass
     * responds.
     */
    protected void onPayIdentityVerification(Activity activity, GameUPayIdentityVerification identityVerification) {

    }

    /**
     * Opens the web pay page with the pay data and the current user's token and account. An empty
     * payData opens nothing and calls no listener.
     */
    private void switchPay(String payData) {
        if (TextUtils.isEmpty(payData)) {
            return;
        }
        String loginAccount = GameUSDK.getInstance().getGameUser().getUname();
        String token = GameUSDK.getInstance().getGameUser().getToken();
        // The game_id parameter comes from getCynoNoId(), not from getAppId() as in the order
        // request.
        String game_id = GameUSDK.getInstance().getCynoNoId();

        // payData and the other parameters added below are encoded by Uri.Builder.
        Uri url = Uri.parse("https://h5.example/sdk_pay.html");
        Uri.Builder urlBuilder = url.buildUpon();
        urlBuilder.appendQueryParameter("payData", payData);
        urlBuilder.appendQueryParameter("user_token", token);
        urlBuilder.appendQueryParameter("login_account", loginAccount);
        urlBuilder.appendQueryParameter("game_id", game_id);
        urlBuilder.appendQueryParameter("is_sq", "2");

        WebViewUtils.startWebView(platformContext, urlBuilder.toString(), "", null);
    }

    /**
     * payData先URL解码,再BASE64解码取得原字符串,再从原字符串中解析出支付参数
     *
     * @param payData
     * @return
     */
    protected GameUOrder parsePayData(String payData) {
        // Fallbacks: an empty or null payData returns a new empty GameUOrder, and so does any
        // exception during URL, Base64 or JSON decoding, because the initial object is kept when
        // the assignment below never runs.
        LoggerU.i("origin payData:" + payData);
        GameUOrder order = new GameUOrder();
        if (!TextUtils.isEmpty(payData)) {
            try {
                // The URL decode must come first, because Base64 characters such as '+' and '/'
                // may arrive percent-encoded. NO_WRAP matches input that has no line breaks.
                String urlDecodePayDataStr = URLDecoder.decode(payData, "utf-8");
                String base64DecodePayDataStr = new String(Base64.decode(urlDecodePayDataStr,
                        Base64.NO_WRAP), "utf-8");
                String jsonPayDataStr = base64DecodePayDataStr;
                LoggerU.d("jsonPayDataStr:" + jsonPayDataStr);
                // The whole decoded JSON is mapped onto GameUOrder, so only keys that match its
                // field names are filled.
                order = gson.fromJson(jsonPayDataStr, GameUOrder.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return order;
    }

    @Override
    public void reportData(GameUGameData gameData) {
        LoggerU.i("[Platform] => reportData");
        // A null argument leaves the stored roleInfo unchanged.
        if (gameData == null) {
            return;
        }
        // Stored before reporting, so reportScene uses this data even if the report below fails.
        this.roleInfo = gameData;
        DataReportManager.getInstance().reportGameData(this.platformContext, gameData);
        // Only data type 1003 asks for activities, with the scene "enter_game" and the role just
        // stored. Other types are reported only.
        if (gameData.getDataType() == 1003) {
            try {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("scene", "enter_game");
                ActivitiesManager.INSTANCE.requestActivities(this.platformContext, jsonObj.toString(), roleInfo);
            } catch (JSONException e) {
                // The checked JSONException is rethrown unchecked, so it reaches the caller of
                // reportData instead of being swallowed like the other report errors in this
                // class.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void reportScene(String extData) {
        // Without an earlier reportData there is no role to attach, so the scene is dropped with a
        // warning.
        if (roleInfo == null) {
            LoggerU.w("[Platform] => reportScene: roleInfo is null.");
            return;
        }
        LoggerU.i("[Platform] => reportScene: " + extData);
        ActivitiesManager.INSTANCE.requestActivities(this.platformContext, extData, roleInfo);
    }

    @Override
    public void exit(Context context, GameUExitListener exitListener) {
        LoggerU.i("[Platform] => exit");
    }

    /**
     * Both values are joined to "" before being put, so a null code or message is sent as the text
     * "null".
     */
    protected void reportSDKLoginFailEvent(String retCode, String retMsg) {
        LoggerU.i("[Platform] => reportSDKLoginFailEvent");
        try {
            JSONObject extInfoObj = new JSONObject();
            extInfoObj.put("ret_code", "" + retCode);
            extInfoObj.put("ret_msg", "" + retMsg);
            DataReportManager.getInstance()
                    .reportEvent(TrackEventEnum.SDK_LOGIN_FAIL, extInfoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called by the exit dialog's quit button before the delayed exitSuccess.
     */
    protected void reportSDKExitEvent() {
        LoggerU.i("[Platform] => reportSDKExitEvent");
        try {
            DataReportManager.getInstance()
                    .reportEvent(TrackEventEnum.SDK_EXIT, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postGiftCode(String code) {

    }

    /***
     * 查询防沉迷
     */
    @Override
    public void queryAntiAddiction(Context context, final GameURealNameListener listener) {
        // Restarts anti-addiction polling with the pdata saved at the last successful token check.
        // Before any login both strings are empty. The listener argument is not used by this body.
        try {
            //防沉迷统一做
            AntiAddictionManager.getInstance().setPushPdata(addictionExtdata);
            // The callback is posted to the main looper because showFXRealNameView may show UI
            // while the callback's thread is not known.
            AntiAddictionManager.getInstance().startAddictionAuthPush(context, verifyTokenExtdata,
                    new AntiAddictionManager.AntiAddictionRequestCallBack() {
                        @Override
                        public void showRealNameView() {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showFXRealNameView();
                                }
                            });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 跳转实名认证面板
     */
    public void showFXRealNameView() {

    }

    /**
     * The supported set matches the branches of performFeature: four agreement pages (9 to 12) and
     * two fixed pages (15 and 16).
     */
    @Override
    public boolean isFeatureSupported(int feature) {
        return (feature == 9
                || feature == 10
                || feature == 11
                || feature == 12
                || feature == 15
                || feature == 16);
    }

    @Override
    public void performFeature(int feature, GameUGoPageListener listener) {
        LoggerU.i("[Platform] => performFeature(hasListener):" + feature);
        // performFeature needs a context from an earlier init, login or pay call; with none it
        // only logs.
        if (platformContext == null) {
            LoggerU.i("[Platform] => performFeature(hasListener), context is null.");
            return;
        }
        try {
            if (feature == 9
                    || feature == 10
                    || feature == 11
                    || feature == 12) {
                // Feature codes map to agreement types as 9 to 2, 10 to 1, 11 to 3 and 12 to 4. An
                // empty URL for the type opens nothing. Feature codes other than 9, 10, 11, 12, 15
                // and 16 fall through every branch and do nothing.
                int type = 0;
                if (feature == 9) {
                    // 用户服务协议
                    type = 2;
                } else if (feature == 10) {
                    // 防沉迷用户协议
                    type = 1;
                } else if (feature == 11) {
                    // 个人信息保护政策
                    type = 3;
                } else if (feature == 12) {
                    // 儿童个人信息保护政策
                    type = 4;
                }

                String agreementUrl = AntiAddictionManager.getInstance().getUserAgreementUrl(type);
                if (!TextUtils.isEmpty(agreementUrl)) {
                    WebViewUtils.startWebView(platformContext, agreementUrl, "", new Bundle());
                }
            } else if (feature == 15) {
                // 页面类型：打开个人中心
                String url = "https://h5.example/sdkpage/personal.html";
                Bundle bundle = new Bundle();
                WebViewUtils.startWebView(platformContext, url, "", bundle);
            } else if (feature == 16) {
                // 页面类型：打开第三方信息共享清单
                String url = "https://h5.example/sdkpage/thirdinfo.html";
                Bundle bundle = new Bundle();
                WebViewUtils.startWebView(platformContext, url, "", bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void realNameRegister() {

    }

    /**
     * Android 做屏的activity的生命周期，暂不实现
     */
    @Override
    @Deprecated
    public void onCreate(Bundle savedInstanceState) {
    }

    /**
     * Forwards to the deprecated one-argument onCreate, so a subclass that overrides either
     * version still gets the call.
     */
    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onRestart() {

    }

    /**
     * Only logs the request and result codes, so subclasses that start activities for a result
     * must override it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoggerU.i("[Platform] onActivityResult(),requestCode:" + requestCode + ",resultCode:" + resultCode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    /**
     * 接收申请权限的返回值，distribute需要平台自行实现。
     * Activity的申请逻辑在{@link Activity#onRequestPermissionsResult(int, String[], int[])}
     *
     * @param requestCode  请求码
     * @param permissions  权限列表
     * @param grantResults 授权列表
     */
    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        LoggerU.i("Platform onRequestPermissionResult()，requestCode：" + requestCode + ",\n permissions:" + Arrays.toString(permissions) + ",\n grantResults:" + Arrays.toString(grantResults));
    }

    /**
     * 上报权限授权结果
     *
     * @param phonePermissionGranded
     * @param storagePermissionGranded
     */
    private void reportPermissionResultEvent(boolean phonePermissionGranded, boolean storagePermissionGranded) {
        // Sends the phone and storage grant flags as JSON booleans in one permission-result event.
        // Failures are only printed.
        try {
            // 发起权限申请结果上报
            JSONObject extInfoObj = new JSONObject();
            extInfoObj.put("pms_phone", phonePermissionGranded);
            extInfoObj.put("pms_storage", storagePermissionGranded);
            DataReportManager.getInstance()
                    .reportEvent(TrackEventEnum.SDK_PERMISSION_RESULT, extInfoObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void openWebView(String url, GameUGoPageListener listener) {
        // The web view opens with the SDK's global context rather than platformContext, and is
        // skipped when the platform id equals the one string checked here.
        if (!GameUSDK.getInstance().getPlatformId().equals("37h5")) {
            try {
                WebViewUtils.startWebView(GameUSDK.getInstance().getContext(), url, "", new Bundle());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The base version ignores reported events, so subclasses override it to forward them.
     */
    @Override
    public void reportEvent(int parentEventId, int childEventId, String action, HashMap<String, String> extraMap) {

    }

}
