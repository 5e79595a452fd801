/*
 * Acts as the SDK entry point a game calls for init, login, pay, role reporting, logout, user
 * center, web pages and exit, handing each job to singleton managers. Init registers the game
 * callback, sets up reporting and tracking, reports success at once, then continues setup and
 * defers account init by 100 ms. Login waits for the update check and then the notice check before
 * opening the login screen. Logout and back-from-login wrap the game callback so user info is
 * cleared before the result is forwarded. The static payDataInfo holds the last pay data, and the
 * activity lifecycle hooks drive the play-time timer and the float view.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.event.SQEventManager;
import com.lanrato.h5gamessdk.floatview.FloatDialog;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.DataReportManager;
import com.lanrato.h5gamessdk.manager.InitConfigManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.MiniGameAppManager;
import com.lanrato.h5gamessdk.manager.NoticeManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKTrackerManager;
import com.lanrato.h5gamessdk.manager.ThirdDataRegisterManager;
import com.lanrato.h5gamessdk.manager.ThirdDataReportManager;
import com.lanrato.h5gamessdk.manager.UpdateManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.manager.report.ReportCacheManager;
import com.lanrato.h5gamessdk.model.DeviceInfo;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.lanrato.h5gamessdk.view.SQAlertDialog;
import com.branefen.baselibs.images.FileUtils;
import com.branefen.baselibs.notch.NotchScreenManager;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.GameDurationTimer;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;
import com.branefen.baselibs.utils.StringVerifyUtil;
import com.cynono.face.recognition.manager.FaceRecognitionManager;
import com.galrotor.base.sdk.info.SdkInfo;

import org.json.JSONObject;

/**
 * sq sdk协议实现类
 *
 */
public class SQGamesSDKImpl {

    /**
     * 打印日志Tag
     */
    public static final String TAG  = SQGamesSDKImpl.class.getSimpleName();

    //游戏方支付请求的data数据
    protected static String payDataInfo;

    //用户中心浮窗
    private FloatDialog floatDialog = null;

    //用户中心的ViewGroup对象
    private ViewGroup mParentView;

    /**
     * 游戏初始化，sq sdk初始化，一些初始校验等操作
     * @param activity 调用initSDK方法的activity对象
     * @param callback 与游戏方交互回调
     */
    public void sdkInit(Activity activity, BaseGameSDKCallback callback){
        //1. 先保存游戏平台的接口回调
        CallbackManager.getInstance().setCallback(1, callback);

        //2. 上报缓存数据初始化
        ReportCacheManager.getInstance().init(activity.getApplication());

        //3. 初始化SDK tracker
        SDKTrackerManager.getInstance(activity).init();

        //4. 保存sdk的device info信息到info字典中去
        SdkInfo.INSTANCE.set("sq_device_info", new DeviceInfo().getDeviceInfo());

        //5. 立即回调初始化成功
        callback.onSuccess(10000, new Bundle());

        //6. 开启sdk埋点功能
        SQEventManager.enableEvent();

        //7. 初始化获取平台配置
        InitConfigManager.getInstance().init(activity);

        //8. SDK提供数据，第三方数据平台上报
        ThirdDataReportManager.getInstance().init(activity);

        //9. 第三方数据注册初始化
        ThirdDataRegisterManager.getManager().init(activity.getApplication());

        //10. 适配第三方登录
        SDKAppManager.getInstance().initThirdLoginCallback(activity.getApplication());

        //11. 第三方登录初始化
        ThirdLoginManager.getInstance().init(activity.getApplication());

        //12. 库类的一些初始化放在这里。
        //12.1 处理刘海屏幕。
        try {
            // A failure in the notch check is printed and swallowed, so the account init and
            // anti-addiction reset below still happen.
            NotchScreenManager.getInstance(activity).initCheckNotchScreen(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //13. 进行账号的初始化操作
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // new Handler() with no argument binds to the looper of the thread that called
                // sdkInit, so that thread must have one. The task runs 100 ms later, after the
                // success callback and the other inits above have been issued.
                AccountManager.getInstance().initAccount();
            }
        }, 100);

        // Every init starts with the anti-addiction enter-game flag off; sdkRealLogout resets it
        // the same way.
        AntiAddictionManager.getInstance().setEnterGame(false);
    }

    /**
     * 游戏登录
     * @param activity 调用initSDK方法的activity对象
     * @param callback 与游戏方交互回调
     */
    public void sdkLogin(final Activity activity, final BaseGameSDKCallback callback){
        // realSdkLogin is reached only through both nested callbacks: first the update check must
        // report no update or a cancelled one, then the notice check must report no notice or a
        // closed one.
        UpdateManager.checkUpdateState(new UpdateManager.OnUpdateStateCallback() {
            @Override
            public void onNoUpdateOrUpdateCancel() {
                Logger.i("sdkLogin 无更新或更新已取消");

                NoticeManager.checkNoticeState(new NoticeManager.OnNoticeStateCallback() {
                    @Override
                    public void onNoNoticeOrNoticeClose() {
                        Logger.i("sdkLogin 无公告或公告已关闭");

                        realSdkLogin(activity, callback);
                    }
                });
            }
        });
    }

    /**
     * Whether a token is stored under "app_pst" decides which form of SDKLoginActivity is opened.
     */
    private void realSdkLogin(Activity activity, final BaseGameSDKCallback callback){
        CallbackManager.getInstance().setCallback(2, callback);

        String app_pst = ApplicationPrefUtils.getString(activity, "app_pst", "");
        // An empty token opens the plain login screen with no extras, leaving the account to be
        // chosen there.
        if (StringVerifyUtil.isEmpty(app_pst)) {
            Intent intent = new Intent(activity, SDKLoginActivity.class);
            activity.startActivity(intent);
        } else {
            //已有登录信息，取出展示的账号
            String loginAccount = ApplicationPrefUtils.getString(activity, "SHOW_ACCOUNT", "");

            //启动登录页面Activity，里面就是自动登录了。
            Intent intent = new Intent(activity, SDKLoginActivity.class);
            // These extras make the login screen log in automatically. The account shown comes
            // from "SHOW_ACCOUNT" and is "" if that key was never saved.
            intent.putExtra("hasLogin", true);
            intent.putExtra("userName", loginAccount);
            activity.startActivity(intent);
        }
    }

    /**
     * 监听登录界面点击返回按钮
     * @param callback 平台游戏层回调
     */
    public void sdkBackLoginViewListener(final BaseGameSDKCallback callback) {
        // The callback is stored under key 6 instead of being called here. On success the
        // monitoring and mini-game user info is cleared before the game is told; a failure is
        // passed on unchanged.
        CallbackManager.getInstance().setCallback(6, new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle b) {
                //清空应用质量监控的用户信息
                AppQualityManager.setUserInfo(null);

                //清空小游戏的用户信息
                MiniGameAppManager.getInstance().setUserInfo("", "", "");

                callback.onSuccess(code, b);
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        });
    }

    /**
     * SDK充值接口
     * @param activity 调用此接口的activity对象
     * @param payData 游戏角色传参过来的充值数据。
     * @param callback 充值对应的回调方法
     */
    public void sdkGamePay(final Activity activity, final String payData, BaseGameSDKCallback callback) {
        CallbackManager.getInstance().setCallback(5, callback);

        // payDataInfo starts as the raw string and is replaced by the "paydata" field only when
        // payData parses as a JSON object. optString falls back to the raw string when the key is
        // absent. For example, {"paydata":"abc","distribute":"x"} gives "abc", while a non-JSON
        // string is kept as it is.
        payDataInfo = payData;
        try {
            JSONObject json = new JSONObject(payData);
            payDataInfo = json.optString("paydata", payData);
        } catch (Exception e) {
            Logger.e("[paydata]数据解析异常");
        }

        Logger.i(TAG, "---------sqSDKGamePay------------");

        String loginAccount = ApplicationPrefUtils.getString(activity, "login_account", "");
        String token = ApplicationPrefUtils.getString(activity, "app_pst", "");

        String appId = UserInformation.getInstance().getAppid();
        // payData is read back with getQueryParameter and then URLDecoder, so it is encoded once for
        // each decoding; a Base64 '+' would otherwise come back as a space.
        String payUrl = UrlManager.getPlatformUrl().sdkPayUrl() + "?payData=" + Uri.encode(Uri.encode(payDataInfo));
        // Only payData is encoded by hand. The values added below go through appendQueryParameter,
        // which encodes each of them once on its own.
        Uri.Builder uriBuilder = Uri.parse(payUrl).buildUpon();

        uriBuilder.appendQueryParameter("user_token", token);
        uriBuilder.appendQueryParameter("login_account", loginAccount);
        uriBuilder.appendQueryParameter("version_name", "4.9.22");
        uriBuilder.appendQueryParameter("game_id", appId);
        // Both flags are sent as strings: is_sq is "1" or "2", and _bs is "1" or "0".
        uriBuilder.appendQueryParameter("is_sq", AccountManager.getInstance().isShowLogo() ? "1" : "2");
        uriBuilder.appendQueryParameter("_bs", AccountManager.getInstance().isBSModel() ? "1" : "0");

        String paymentURL = uriBuilder.toString();

        //distribute 字段暂存，传递给支付环节
        String disDataInfo;
        try {
            // payData is parsed again here, separately from above. When payData is not JSON,
            // distribute becomes "". When the key is missing, optString also returns "".
            JSONObject json = new JSONObject(payData);
            disDataInfo = json.optString("distribute");
        } catch (Exception e) {
            Logger.e("[distribute]数据解析异常");
            disDataInfo = "";
        }
        // The same URL is stored on PayManager and then passed to goPay, so the distribute data
        // and the URL are in place before the pay screen starts.
        PayManager.getInstance().setDistributePayData(disDataInfo);
        PayManager.getInstance().setPayUrl(paymentURL);

        //启动充值界面
        PayManager.getInstance().goPay(paymentURL);

        // 测试字节跳动的充值上报接口
        String moneyStr = "6";
        String orderId = "";
        try {
            String result = FileUtils.readFile((Activity) SDKAppManager.getInstance().getContext(), "jrtt_simulate_file.cfg");

            String simulateStatus = result;
            Logger.i("充值, fake pay state:" + simulateStatus);
            // Only a file whose content equals "1" lets the simulated purchase report go ahead.
            // Any other content returns here, after the pay screen has already been started.
            if (!"1".equals(simulateStatus)) {
                return;
            }

            // In this path payDataInfo is read as Base64 of a JSON object with "money" and
            // "order_no". The decoded bytes are turned into a String with the platform default
            // charset.
            byte[] base64Decode = Base64.decode(payDataInfo.getBytes(), Base64.NO_WRAP);
            String paydataString = new String(base64Decode);
            JSONObject payDataObject = new JSONObject(paydataString);
            moneyStr = payDataObject.optString("money");
            orderId = payDataObject.optString("order_no");

        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean reportSuccess = ThirdDataReportManager.getInstance().reportPurchase(true, orderId, moneyStr);
        // The toast appears only when reportPurchase returns true, and it shows moneyStr as the
        // amount.
        if (reportSuccess) {
            Toast.makeText(activity, "成功发送充值模拟数据！" + moneyStr + "元。", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * sdk的用户系统里面的数据上报。
     * @param activity  activity上下文对象
     * @param gameRoleData 游戏上报 的角色数据
     */
    public void sdkReportRoleInfo(Activity activity, Bundle gameRoleData) {
        //1. 参数校验
        if (null == gameRoleData) {
            // A null bundle ends the call without sending anything to either reporter.
            return;
        }

        //游戏启动上报  或  游戏结束上报 数据统计上报SDK 这里无需返回结果
        int dType = gameRoleData.getInt("dataType");
        Logger.i("sdkReportRoleInfo(), type:" + dType);

        //1001和1002合并处理
        if (dType == 1001 || dType == 1002) {
            // Types 1001 and 1002 go to the server-entry report and 1003 and 1000 go to the
            // enter-game report, each with its type passed through. getInt returns 0 when
            // "dataType" is missing, so such a bundle reaches no reporter at all.
            DataReportManager.getInstance().reportEnterGameServerData(activity, gameRoleData, dType);
        } else if(dType == 1003 || dType == 1000){
            DataReportManager.getInstance().reportEnterGameData(activity, gameRoleData, dType);
        }

        // 调用第三方接口
        if (dType == 1002) {
            // The third-party reporter gets only 1002, 1003, 1004 and 3000. For example, 1003 goes
            // to both reporters, 1004 and 3000 go only to the third-party one, and 1001 and 1000
            // go only to DataReportManager.
            ThirdDataReportManager.getInstance().reportGameData(1002, gameRoleData);
        }

        if (dType == 1004) {
            ThirdDataReportManager.getInstance().reportGameData(1004, gameRoleData);
        }

        if (dType == 1003) {
            ThirdDataReportManager.getInstance().reportGameData(1003, gameRoleData);
        }

        if (dType == 3000) {
            ThirdDataReportManager.getInstance().reportGameData(3000, gameRoleData);
        }

    }


    /**
     * 切换登录，不弹出确认对话框
     *
     * @param activity
     * @param sdkCallback
     */
    public void sdkLogout(final Activity activity, final BaseGameSDKCallback sdkCallback){
        // Delegates to the full logout with no confirmation dialog.
        sdkLogout(activity, false, sdkCallback);
    }

    /**
     * 切换登录
     *
     * @param activity 调用登出的activity
     * @param isShowConfirmDialog 是否展示确认登出对话框
     * @param sdkCallback 登出响应事件
     */
    public void sdkLogout(final Activity activity, boolean isShowConfirmDialog, final BaseGameSDKCallback sdkCallback){
        // The wrapper stops the pending anti-addiction recognition, clears the face-verify flag
        // and clears the user info, and only then forwards success. It is stored under key 4
        // before any dialog appears, so the cancel path reports through the same wrapper.
        BaseGameSDKCallback sdkRealCallback = new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle b) {
                //注销主动清除防沉迷缓存的回调函数（用来进行实名认证）
                AntiAddictionManager.getInstance().cancelRecognitionDelay();
                //主动清除正在进行中的人脸识别验证
                FaceRecognitionManager.getInstance().setFaceVerifyProcessing(false);
                //清空应用质量监控的用户信息
                AppQualityManager.setUserInfo(null);
                //清空小游戏的用户信息
                MiniGameAppManager.getInstance().setUserInfo("", "", "");

                sdkCallback.onSuccess(code, b);
            }

            @Override
            public void onFailure(int i, String s) {
                sdkCallback.onFailure(i, s);
            }
        };
        CallbackManager.getInstance().setCallback(4, sdkRealCallback);

        // The Cancel button calls cancel(), which leads to the cancel listener below. The OK
        // button dismisses the dialog, hides the float view and then runs the real logout.
        if (isShowConfirmDialog){
            // 弹出对话框
            SQAlertDialog dialog = new SQAlertDialog(activity)
                    .setMessage("您确定要退出当前账号吗？")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    })
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            //3.2 登出之前 先关闭浮标窗
                            FloatViewManager.getInstance().hideFloatView();

                            //3.3 真正进行注销动作
                            sdkRealLogout(activity, sdkRealCallback);
                        }
                    });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // A user who cancels gets failure code -10005 through the wrapper, and no
                    // logout state is touched.
                    sdkRealCallback.onFailure(-10005, "logout cancel!");
                }
            });
            dialog.show();
        }else {
            //真正进行注销动作
            sdkRealLogout(activity, sdkRealCallback);
        }
    }

    //执行登出的操作
    private void sdkRealLogout(final Activity activity, final BaseGameSDKCallback sdkCallback) {
        // The float view is destroyed and floatDialog is cleared before the login check, so this
        // happens even when nobody is logged in.
        Logger.i("sdkLogout , onConfirm ~");

        //2. 销毁浮标窗
        FloatViewManager.getInstance().destroyFloatView();
        floatDialog = null;

        //3. 如果说当前没有登录信息，提示：没有登录或者已经登出了。
        if (!UserInformation.getInstance().isLogin()) {
            // Without a login, failure -10003 is returned with a localized message found by
            // resource name. The method stops before any dialog is closed or LoginManager is
            // called.
            sdkCallback.onFailure(-10003, activity.getString(ResourceMan.getStringId(activity, SDKAppManager.getInstance().getResName("SDK_NOT_LOGIN"))));
            return;
        }

        //3.1 清除之前的认证页面
        AntiAddictionManager.getInstance().closeBindSecurePhoneDialog();
        // After the dialogs close, the login flag is cleared before LoginManager.logout receives
        // the wrapper callback. The anti-addiction enter-game flag is reset afterwards, to the
        // same state sdkInit sets.
        AntiAddictionManager.getInstance().closeConfidentialInfoTipsDialog();

        //4. 标记为未登录状态。
        UserInformation.getInstance().setLogin(false);

        //5. 执行登出
        LoginManager.getInstance().logout(activity, sdkCallback);

        // 重置防沉迷的进入游戏状态
        AntiAddictionManager.getInstance().setEnterGame(false);
    }

    /**
     * 打开用户中心浮窗。
     * (如果没有登录，则提示先登录)
     *
     * @param activity  游戏Activity
     */
    public void sdkOpenUserCenter(Activity activity, int gameOrientation) {
        Logger.i("sdkOpenUserCenter");

        // The orientation is passed on, but the float-menu path does not read it.
        openUserCenterFloatMenu(activity, gameOrientation);
    }

    //以浮窗形式打开用户中心
    private void openUserCenterFloatMenu(Activity activity, int oriention) {

        //1. 检查是否已经登录了。如果没有登录 提示提示。
        if (!UserInformation.getInstance().isLogin()) {
            // This check uses the UserInformation login flag. The web form below checks the stored
            // token instead.
            CommonUtils.showToast(activity, "请先登录。");
            return;
        }

        // A new FloatDialog is built on every call and kept in floatDialog. It is anchored to the
        // first child of the window decor view.
        floatDialog = new FloatDialog(activity, null);
        mParentView = (ViewGroup) ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);

        // The transition state is set before showAtLocation, and the dialog is placed at the
        // centre with zero offsets.
        if (!floatDialog.isShowing()) {

            floatDialog.updateTransitionState(true);
            floatDialog.showAtLocation(mParentView, Gravity.CENTER, 0, 0);

        }
    }

    //以网页形式打开用户中心
    private void openUserCenterUrl(Activity activity, int oriention) {
        //0. 检查用户是否已经登录了？
        String token = ApplicationPrefUtils.getString(activity, "app_pst", "");
        // An empty or null stored token counts as logged out here.
        if (TextUtils.isEmpty(token)) {
            //提示先登录
            CommonUtils.showToast(activity, "请先登录。");
            return;
        }

        //1. 启动框框
        String url = UrlManager.getInstance().getFloatViewURL(activity, oriention);
        // The page URL is chosen by orientation and then loaded in the SDK web view with an empty
        // title.
        UrlManager.getInstance().startWebView(activity, url, "", new Bundle());
    }

    /**
     * 新增绑定手机号功能(跳转绑定手机号页面)
     * @param activity 主要是一个Ctivity对象，接口实现要求
     * @param callback 绑定成功后回调给游戏方
     */
    public void sqBindPhone(Activity activity, BaseGameSDKCallback callback){
        //0. 保存绑定手机的回调
        CallbackManager.getInstance().setCallback(7, callback);

        //1. 拼接url地址进行加载
        String bindPhoneUrl = UrlManager.getInstance().getFloatViewURL(activity, 1);
        // The page is always built with orientation 1. The parameter is appended with "&", which
        // relies on the float-view URL already having a query string.
        bindPhoneUrl = bindPhoneUrl + "&userPage=bindPhone";

        //2. 启动混合开发的view容器
        UrlManager.getInstance().startWebView(activity, bindPhoneUrl, "绑定手机", new Bundle());
    }

    /**
     * 传入url加载H5页面
     * @param activity 主要是一个Ctivity对象，接口实现要求
     * @param url H5页面的url
     * @param pageTitle 游戏方期望展示的界面名字
     * @param bundle 具体根据实现上下文来定
     */
    public void sdkLoadUrl(Activity activity, String url, String pageTitle, Bundle bundle){
        // A null or empty URL shows a toast and opens nothing.
        if (TextUtils.isEmpty(url)) {
            CommonUtils.showToast(activity, "不支持加载空链接。");
            return;
        }

        // SDK parameters are added to the game's URL before the web view starts, and the title and
        // bundle are passed through as given.
        String realUrl = UrlManager.getInstance().appendParams2WebUrl(activity, url);
        UrlManager.getInstance().startWebView(activity, realUrl, pageTitle, bundle);
    }


    //直接处理onCreate
    public void onCreate(Activity activity) {
        // Only logs; nothing else is set up on create.
        Logger.i("sq onCreate() ~");
    }





    /**
     * 显示浮标
     */
    public synchronized void displayFloatView(Activity activity) {
        // Both float-view methods are synchronized on this instance, so a show and a hide cannot
        // run at the same time through it.
        FloatViewManager.getInstance().showFloatView(activity);
    }

    /**
     * 隐藏浮标
     */
    public synchronized void hideFloatView(Activity activity) {
        FloatViewManager.getInstance().hideFloatView();
    }


    /*以下为activity生命周期回调函数*/
    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {

    }

    public void onResume(Activity activity) {

        // Resume restarts the play-time timer and then shows the float view; onPause below pauses
        // the timer and hides it.
        GameDurationTimer.onActivityResume();

        //显示浮标窗
        displayFloatView(activity);

    }

    public void onPause(Activity activity) {

        //时长记录的onPause操作
        GameDurationTimer.onActivityPause();

        //隐藏浮标窗
        hideFloatView(activity);
    }

    public void onStop(Activity activity) {

    }

    /**
     * SDK浮标窗的的销毁操作逻辑处理.
     */
    public void onDestroy(Activity activity) {
        // Destroys the float view without clearing floatDialog, unlike sdkRealLogout.
        FloatViewManager.getInstance().destroyFloatView();
    }

    public void exit(final Activity activity, final BaseGameSDKCallback callback) {
        // A null or non-running activity ends the call with no dialog, and the callback is never
        // invoked.
        if (activity == null || !SDKUtil.isActivityRunning(activity)) {
            return;
        }

        SQAlertDialog dialog = new SQAlertDialog(activity)
                .setMessage("您确认要退出吗？")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing on Cancel leaves the callback uncalled, so the game gets no
                        // result.
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        //3. 停止游戏时长计时
                        GameDurationTimer.stop();

                        //4. 退出上报
                        ThirdDataReportManager.getInstance().reportExit();

                        //5. 隐藏浮标窗
                        FloatViewManager.getInstance().hideFloatView();

                        //6. 延时。
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Success code 0 reaches the game 600 ms after confirmation, on
                                // the main looper, once the timer is stopped, the exit is reported
                                // and the float view is hidden.
                                callback.onSuccess(0, new Bundle());
                            }
                        }, 600);

                    }
                });
        dialog.show();
    }

}
