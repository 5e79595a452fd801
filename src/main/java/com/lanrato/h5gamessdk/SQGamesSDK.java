/*
 * Singleton entry point that the game calls for SDK start-up, login, payment, logout and Activity
 * lifecycle events. Most calls are passed to a single SQGamesSDKImpl held in a static field, while
 * customer service, activity results, sharing and events go straight to manager singletons.
 * sqSDKInit should run first: it stores the context, sets up device info, reads game.cfg into
 * AccountManager flags and third-party login SDKs, then starts the impl and sends launch reports.
 * The login model saved there (3 for the Douyin mini game) later decides whether sqSDKInit and
 * reportEvent send mini-game reports. Lifecycle callbacks decide whether the float view may show:
 * allowed on resume, blocked on pause, stop and destroy.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.event.SQEventManager;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.ActivityResultManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.CustomerServiceManager;
import com.lanrato.h5gamessdk.manager.MiniGameAppManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.ShareManager;
import com.lanrato.h5gamessdk.manager.ThirdDataReportManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.SDKUtil;
import com.galrotor.component.deviceinfo.DeviceInfo;
import com.galrotor.component.third.douyin.DouYin;
import com.galrotor.component.third.wechat.wechat.Wechat;

import java.util.Map;
import java.util.Properties;

public class SQGamesSDK implements IGameSDK {

    public static final String TAG = SQGamesSDK.class.getSimpleName();
    /**
     * SDK的上下文
     */
    private Context context;
    /**
     * Set only in getInstance, so every caller shares one object and, through the constructor, one
     * h5gamessdkImpl.
     */
    private static SQGamesSDK instance;
    //  模块代理实现类
    private static SQGamesSDKImpl h5gamessdkImpl;

    /**
     * 是否来自H5
     */
    private boolean isFromH5 = false;

    private SQGamesSDK() {
        // The impl is static but is built here, so it exists only after getInstance has run once.
        h5gamessdkImpl = new SQGamesSDKImpl();
    }

    /**
     * Double-checked locking: the outer check avoids the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each building an instance.
     */
    public static SQGamesSDK getInstance() {
        if (instance == null) {
            synchronized (SQGamesSDK.class) {
                if (instance == null) {
                    instance = new SQGamesSDK();
                }
            }
        }
        return instance;
    }

    public void sqSDKInit(Activity activity, BaseGameSDKCallback baseGameSDKCallback) {
        //======================Activity 启动主动要初始化的业务===========================
        setContext(activity);

        //deviceInfo初始化
        DeviceInfo.init(activity.getApplicationContext());
        DeviceInfo.initOaid(null);

        //手机信息初始化
        UserInformation.getInstance().initCellPhoneInfo(activity.getApplicationContext());

        // A failure in initSDKModel, such as a non-numeric SDK_CONFIG_LOGIN_MODE, is logged and
        // swallowed so start-up still continues. AccountManager flags set before the failure stay
        // set; those after it keep their earlier values.
        try {
            initSDKModel(context);
        } catch (Exception e) {
            Logger.e("initSDKModel failed, please check!");
            e.printStackTrace();
        }

        // The impl starts only after the config has been parsed and the context, device info and
        // phone info are ready.
        h5gamessdkImpl.sdkInit(activity, baseGameSDKCallback);

        // amulet data report begin
        //同意隐私协议上传数据
        ThirdDataReportManager.getInstance().agreePrivacy();
        //上传第三方的，游戏启动事件
        ThirdDataReportManager.getInstance().reportLaunch();
        // amulet data report end

        // 抖音小游戏转化数据上报逻辑
        if (AccountManager.getInstance().getLoginModel() == 3) {
            // getLoginModel() == 3 is the SDK_CONFIG_LOGIN_MODE value stored by initSDKModel. The
            // same launch event goes both to the mini-game manager and to AppQualityManager.
            MiniGameAppManager miniGameAppManager = MiniGameAppManager.getInstance();
            miniGameAppManager.init(activity);
            // 埋点 抖音小游戏-进入-1（上报激活监测）
            miniGameAppManager.reportEvent(AppQualityEvent.DOUYIN_MICROGAME_APP_LAUNCH);
            AppQualityManager.report(AppQualityEvent.DOUYIN_MICROGAME_APP_LAUNCH);
        }
    }

    /**
     * 读取SDK配置文件，获取相关modle
     *
     * @param context conetxt
     */
    private void initSDKModel(Context context) {
        // Each getProperty below supplies a default, so a key missing from game.cfg falls back to
        // that value instead of null.
        Properties configProperties = SDKUtil.readPropertites(context, "game.cfg");
        String hasGuestConfig = configProperties.getProperty("SDK_CONFIG_LOGIN_GUEST", "0");
        Logger.d("parse hasGuestConfig:" + hasGuestConfig);
        // Guest mode is on for any non-empty value other than "0", so "1" or "yes" both enable it.
        AccountManager.getInstance().setGuestModel(!TextUtils.isEmpty(hasGuestConfig) && !"0".equals(hasGuestConfig));

        String hasLogoConfig = configProperties.getProperty("SDK_CONFIG_HASLOGO", "0");
        Logger.d("parse hasLogoConfig:" + hasLogoConfig);

        // The default is "1", which gives setBSModel(false); any other value, such as "0", turns
        // BS model on.
        String isBSModel = configProperties.getProperty("SDK_CONFIG_AGREEMENT", "1");
        Logger.d("parse isBSModel:" + isBSModel);

        String loginModelStr = configProperties.getProperty("SDK_CONFIG_LOGIN_MODE", String.valueOf(0));
        String loginModelAppId = configProperties.getProperty("SDK_CONFIG_LOGIN_MODE_APPID", "");

        int loginModel = 0;
        // An empty value keeps 0 (no third-party login). A non-numeric value throws here and skips
        // every step below, including all the logo flags.
        if (!loginModelStr.isEmpty()) loginModel = Integer.parseInt(loginModelStr);
        Logger.d("parse loginModel:" + loginModel);

        //1--带logo，2--不带logo，单手机登录，3--不带logo，无快速注册，-1--既不带logo，又是浮窗样式

        int cacheFlag = 0;
        // A non-numeric logo value leaves cacheFlag at 0, so every logo-derived flag below is set
        // to false.
        try {
            cacheFlag = Integer.parseInt(hasLogoConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The logo value maps to flags as follows: 1 turns logo on; -1 turns logo off plus no-logo
        // float style; 2 sets phone-only login; 3 sets no fast registration. Values 2 and 3 also
        // pass the > 0 test here, which is why they are turned back off at the end.
        AccountManager.getInstance().setLogoModel(!TextUtils.isEmpty(hasLogoConfig) && cacheFlag > 0);
        AccountManager.getInstance().setNoLogoAndFloatStyle(cacheFlag == -1);
        AccountManager.getInstance().setBSModel(!isBSModel.equals("1"));
        AccountManager.getInstance().setOnlyPhoneLogin(cacheFlag == 2);
        AccountManager.getInstance().setNoFastReg(cacheFlag == 3);
        AccountManager.getInstance().setLoginModel(loginModel);

        // 1、2 微信登录，3、4 抖音登录
        switch (loginModel) {
            case 1:
            case 2:
                ThirdLoginManager.getInstance().setHasOtherLoginWay(true);
                if (!TextUtils.isEmpty(loginModelAppId)) {
                    Wechat.init(context, loginModelAppId);
                } else {
                    Logger.e("Wechat appId is null.");
                }
                break;
            case 3:
            case 4:
                if (!TextUtils.isEmpty(loginModelAppId)) {
                    DouYin.init(context.getApplicationContext(), loginModelAppId);
                } else {
                    Logger.e("Douyin appId is null.");
                }
                break;
            default:
                break;
        }

        // This must follow the setLogoModel call above. For example, cacheFlag 2 first sets logo
        // true (2 > 0), and this step then clears it.
        if (cacheFlag == 2 || cacheFlag == 3) {
            AccountManager.getInstance().setLogoModel(false);
        }
    }

    public void sqSDKLogin(Activity activity, BaseGameSDKCallback baseGameSDKCallback) {
        // The context is updated before the fast-click check, so a dropped tap still records the
        // latest activity.
        setContext(activity);

        // A repeated tap caught by isFastClick returns without calling the impl or the callback,
        // so the caller gets no result for that tap.
        if (SDKUtil.isFastClick()) {
            return;
        }
        h5gamessdkImpl.sdkLogin(activity, baseGameSDKCallback);
    }

    public void sqSDKReportRoleInfo(Activity mActivity, Bundle roleInfo) {
        h5gamessdkImpl.sdkReportRoleInfo(mActivity, roleInfo);
    }

    public void sqSDKGamePay(Activity activity, String productInfo, BaseGameSDKCallback baseGameSDKCallback) {
        setContext(activity);

        // The same guard as login: a second pay request in quick succession is dropped silently,
        // with no callback.
        if (SDKUtil.isFastClick()) {
            return;
        }
        h5gamessdkImpl.sdkGamePay(activity, productInfo, baseGameSDKCallback);
    }

    public void sqSDKBackLoginViewListener(BaseGameSDKCallback baseGameSDKCallback) {
        h5gamessdkImpl.sdkBackLoginViewListener(baseGameSDKCallback);
    }

    public void sqSDKLogout(Activity activity, BaseGameSDKCallback baseGameSDKCallback) {
        h5gamessdkImpl.sdkLogout(activity, baseGameSDKCallback);
    }

    public void sqSDKExit(Activity activity, BaseGameSDKCallback baseGameSDKCallback) {
        h5gamessdkImpl.exit(activity, baseGameSDKCallback);
    }

    public void sqOpenUserCenter(Activity mActivity, int showType) {
        h5gamessdkImpl.sdkOpenUserCenter(mActivity, showType);
    }

    public void sqOpenCustomerService(Activity activity) {
        // This bypasses the impl and opens customer service directly through
        // CustomerServiceManager.
        CustomerServiceManager.gotoCustomerService(activity);
    }

    public void sqLoadUrl(Activity activity, String url, String title, Bundle bundle) {
        h5gamessdkImpl.sdkLoadUrl(activity, url, title, bundle);
    }

    public void sqAntiBrush(Activity activity, boolean forceShow) {

    }

    public void sqBindPhone(Activity activity, BaseGameSDKCallback baseGameSDKCallback) {
        h5gamessdkImpl.sqBindPhone(activity, baseGameSDKCallback);
    }

    @Override
    public void onCreate(Activity activity) {
        h5gamessdkImpl.onCreate(activity);
    }

    @Override
    public void onStart(Activity activity) {
        Logger.i("sdk onStart ~");
        h5gamessdkImpl.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Logger.i("sdk onRestart ~");
        h5gamessdkImpl.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Logger.i("sdk onResume ~");
        // Float display is allowed before the impl's onResume runs, so a float view that the impl
        // shows during resume is not blocked.
        FloatViewManager.getInstance().setCanShowFloat(true);
        h5gamessdkImpl.onResume(activity);
        // amulet data report begin
        ThirdDataReportManager.getInstance().onResume();
        // amulet data report end
    }

    @Override
    public void onPause(Activity activity) {
        Logger.i("sdk onPause ~");
        // Float display is blocked here and in onStop and onDestroy, so a float view does not
        // appear while the game is not in the foreground.
        FloatViewManager.getInstance().setCanShowFloat(false);
        h5gamessdkImpl.onPause(activity);
        // amulet data report begin
        ThirdDataReportManager.getInstance().onPause();
        // amulet data report end
    }

    @Override
    public void onStop(Activity activity) {
        Logger.i("sdk onStop ~");
        FloatViewManager.getInstance().setCanShowFloat(false);
        h5gamessdkImpl.onStop(activity);

    }

    @Override
    public void onDestroy(Activity activity) {
        FloatViewManager.getInstance().setCanShowFloat(false);
        Logger.i("sdk onDestroy ~");
        h5gamessdkImpl.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.i("sdk onActivityResult ~");
        // 处理onActivityResult 回调
        ActivityResultManager.getInstance().process(requestCode, resultCode, data);
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.i("sdk onNewIntent ~");
    }

    /**
     * 动态申请权限回调接口
     *
     * @param requestCode  请求code
     * @param permissions  申请权限
     * @param grantResults 授权结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Logger.i("sdk onRequestPermissionsResult,requestCode:" + requestCode);
        // amulet data report begin
        //请求权限后结果数据上报
        ThirdDataReportManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // amulet data report end
    }

    public void displayFloatView(Activity activity) {
        h5gamessdkImpl.displayFloatView(activity);
    }

    public void hideFloatView(Activity activity) {
        h5gamessdkImpl.hideFloatView(activity);
    }

    /**
     * Keeps this field and SDKAppManager pointing at the same context. Init, login and pay call
     * this with the current activity, so the last of them wins.
     */
    public void setContext(Context context) {
        this.context = context;
        SDKAppManager.getInstance().setContext(context);
    }

    public Context getContext() {
        return context;
    }

    public boolean isFromH5() {
        return isFromH5;
    }

    public void setFromH5(boolean fromH5) {
        this.isFromH5 = fromH5;
        // The H5 flag is copied into PayManager so payment code sees the same value without
        // calling back into this class.
        PayManager.getInstance().setFromH5(fromH5);
    }

    public void addEventCallback(SQEventManager.EventCallback callback) {
        SQEventManager.addEventCallback(callback);
    }

    /**
     * 设置分享回调
     */
    public void setShareCallback(ShareManager.ShareCallback callback) {
        ShareManager.getInstance().setShareCallback(callback);
    }

    /**
     * 游戏侧主动上报游戏事件
     */
    public void reportEvent(int parentId, int childId, Map<String, String> extra) {
        // Only the Douyin reward event is forwarded, and only under login model 3. The ids are
        // compared as strings, so parentId 7 matches only if rewardEvent.parentEventId is "7".
        // Every other event is ignored.
        AppQualityEvent rewardEvent = AppQualityEvent.DOUYIN_MICROGAME_APP_REWARD;
        if (AccountManager.getInstance().getLoginModel() == 3) {
            if (String.valueOf(parentId).equals(rewardEvent.parentEventId) && String.valueOf(childId).equals(rewardEvent.childEventId)) {
                MiniGameAppManager.getInstance().reportEvent(rewardEvent);
            }
        }
    }

}
