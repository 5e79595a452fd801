/*
 * Static bridge between the game's script side and YqPlatform. Most methods forward one call to
 * the platform, and replies come back through listeners set up by initCallback, which pass results
 * to ActivityMgr.runGL under a named script function. doInit must run first; it skips listener
 * setup and platform init when checkIsSupportSDK is false. Three static flags coordinate startup:
 * sdkInitFinished marks the script side as running, startGame marks init as finished and boots the
 * script at most once, and the default listener holds back results until login or script startup.
 * The last ad-channel result is cached for getAdChannelData.
 */
package org.cocos2dx.javascript.plugin;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.selvinex.sdk.YqPlatform;
import com.selvinex.sdk.YqSDK;
import com.selvinex.sdk.base.ISDKCallback;
import com.selvinex.sdk.utils.SDKTools;
import com.selvinex.sdk.utils.YqLog;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.ActivityMgr;
import org.cocos2dx.javascript.bugly.BuglyExt;
import org.cocos2dx.javascript.entity.AdChannelDataModel;
import org.json.JSONArray;
import org.json.JSONObject;

public class YqSdkMgr {

    /**
     * Last result delivered with code 106 by the default listener; it is null until then, which
     * makes getAdChannelData return an empty string.
     */
    public static AdChannelDataModel adChannelDataModel;
    /**
     * Data string from the platform init callback, returned by initData(); it stays empty until
     * that callback runs.
     */
    private static String initData = "";
    /**
     * cocos 是否初始化完成
     */
    private static boolean isInitFinished = false;

    /**
     * Set by the login listener and never cleared by code here; code-106 results are forwarded to
     * the script only once it is true.
     */
    private static boolean isLogin = false;

    /**
     * 是否运行 cocos 中 main.js 文件
     */
    private static boolean isRunCocosMainJsFile = false;

    /**
     * When the SDK is unsupported, the caller gets code 1 with empty data, and no listeners are
     * installed and no init is started.
     */
    static public void doInit(Activity mActivity, ISDKCallback myCallback) {
        YqLog.d("YqSdkMgr.java -> doInit");
        YqSDK.getInstance().setContext(mActivity);
        if(!checkIsSupportSDK()) {
            myCallback.onResult(1,"");
            return;
        }
        // Listeners are installed before init starts, so they are already in place when init
        // reports back.
        initCallback();
        YqPlatform.getInstance().init(mActivity, new ISDKCallback() {

            @Override
            public void onResult(int code, String data) {
                // Caches the init data, then passes code and data unchanged to the caller's
                // callback.
                YqSdkMgr.initData = data;
                myCallback.onResult(code, data);
            }
        });
    }

    public static String initData() {
        return initData;
    }

    private static void initCallback() {
        // 默认回调，106 为广告渠道数据
        YqPlatform.getInstance().listener().setDefaultCallback(( code,  data) -> {
            // Code 106 is always cached, even before login, so getAdChannelData can return it
            // later; it is pushed to the script only after login.
            if (code == 106) {
                adChannelDataModel = new AdChannelDataModel(code, data);
                // 登录成功后才回传给游戏
                if (isLogin) {
                    ActivityMgr.runGL("OnSdkResultReturn", String.valueOf(code), data);
                }
            } else {
                // Any other code is dropped unless sdkInitFinished has already run.
                if (isRunCocosMainJsFile) {
                    ActivityMgr.runGL("OnSdkResultReturn", String.valueOf(code), data);
                }
            }

        });
        YqPlatform.getInstance().listener().setLoginCallback((code, data) -> {
            // Marks the login before forwarding, so later code-106 results reach the script.
            isLogin = true;
            ActivityMgr.runGL("loginReturn",  data);
                }
        );
        // Each remaining listener maps one result to a named script function; switch-account
        // results reuse OnSdkResultReturn with the code, and real-name results are only logged.
        YqPlatform.getInstance().listener().setLogoutCallback((code, data) -> ActivityMgr.runGL("logoutReturn"));
        YqPlatform.getInstance().listener().setPayResultCallback((code, data) -> ActivityMgr.runGL("sdkVipReturn", data));
        YqPlatform.getInstance().listener().setSwitchAccountCallback((code, data) -> ActivityMgr.runGL("OnSdkResultReturn", String.valueOf(code), data));
        YqPlatform.getInstance().listener().setQueryProductsCallback((code, data) -> ActivityMgr.runGL("queryProductsReturn", data));
        YqPlatform.getInstance().listener().setRealNameResultCallback((code, data) -> YqLog.d(data));
    }

    static public void switchAccount() {
        YqLog.d("YqSdkMgr.java -> switchAccount");
        try {
            YqPlatform.getInstance().switchLogin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static public void openAgreement() {
        YqLog.d("YqSdkMgr.java -> openAgreement");
        YqPlatform.getInstance().openAgreement();
    }

    static public void openRegister() {
        YqLog.d("YqSdkMgr.java -> openRegister");
        YqPlatform.getInstance().openRegister();
    }

    /**
     * Any Throwable from the platform is printed and treated as unsupported.
     */
    static public boolean checkIsSupportSDK() {
        YqLog.d("YqSdkMgr.java -> checkIsSupportSDK");
        try {
            return YqPlatform.getInstance().checkIsSupportSDK();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    static public void login() {
        YqLog.d("YqSdkMgr.java -> login -> ");
        try {
            YqPlatform.getInstance().login();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    static public void faq() {
        YqLog.d("YqSdkMgr.java -> faq");
        YqPlatform.getInstance().faq();

    }

    static public void openLink(String uri) {
        YqLog.d("YqSdkMgr.java -> openLink -> " + uri);
        YqPlatform.getInstance().openLink(uri);
    }

    static public void quitGame() {
        YqLog.d("YqSdkMgr.java -> quitGame");
        YqPlatform.getInstance().exit();
    }

    /**
     * Passes the payment data string through unchanged; the outcome comes back through the
     * pay-result listener as sdkVipReturn.
     */
    static public void sdkVip(String data) {
        YqLog.d("YqSdkMgr.java -> sdkVip");
        try {
            YqPlatform.getInstance().pay(data);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    static public void submitExtraData(String data) {
        YqLog.d("YqSdkMgr.java -> submitExtraData");
        YqPlatform.getInstance().submitExtraData(data);
    }

    static public void realName() {
        YqLog.d("YqSdkMgr.java -> realName");
        YqPlatform.getInstance().realNameRegister();
    }

    static public void queryAntiAddiction() {
        YqLog.d("YqSdkMgr.java -> queryAntiAddiction");
        YqPlatform.getInstance().queryAntiAddiction();
    }

    static public void showBBS() {
        YqLog.d("YqSdkMgr.java -> showBBS");
        YqPlatform.getInstance().showBbs();
    }

    static public void showGift() {
        YqLog.d("YqSdkMgr.java -> showGift");
        YqPlatform.getInstance().showGift();
    }

    static public void bindPhone() {
        YqLog.d("YqSdkMgr.java -> bindPhone");
        YqPlatform.getInstance().bindPhone();
    }

    static public void bindAccount() {
        YqLog.d("YqSdkMgr.java -> bindAccount");
        YqPlatform.getInstance().bindAccount();
    }

    static public boolean shouldShowBindAccountEntry() {
        return YqPlatform.getInstance().shouldShowBindAccountEntry();
    }

    static public void share(String data) {
        YqLog.d("YqSdkMgr.java -> shar");
        YqPlatform.getInstance().share(data);
    }

    static public void destroy() {
        YqLog.d("YqSdkMgr.java -> destroy");
        YqPlatform.getInstance().destroy();
    }

    /**
     * Both age methods call performFeature with a feature name; only the icon variant passes true
     * as the first argument.
     */
    static public void showAgeIcon() {
        YqPlatform.getInstance().performFeature(true, new String[]{"age_appropriate_icon"});
    }

    static public void showAgeAppropriate() {
        YqPlatform.getInstance().performFeature(new String[]{"showAgeAppropriate"});
    }

    public static void setLanguage(String data) {
        YqPlatform.getInstance().setLanguage(data);
    }

    public static void channelInfo() {
        YqPlatform.getInstance().channelInfo();
    }

    /**
     * Expects JSON such as {"method":"m","data":"d","isResult":true}. An empty or missing method
     * does nothing, a missing data key is sent as null, and isResult defaults to false. Parse
     * errors are printed and swallowed.
     */
    static public void performFeature(String data) {
        try {
            YqLog.d(data);
            JSONObject dataObject = new JSONObject(data);
            String method = dataObject.optString("method", "");
            if (TextUtils.isEmpty(method))
                return;
            String extraData = dataObject.optString("data", null);
            YqLog.d(extraData);
            boolean isResult = dataObject.optBoolean("isResult", false);
            YqPlatform.getInstance().performFeature(isResult, new String[]{method, extraData});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The method value must be a decimal number, so {"method":"12"} asks about feature 12; a
     * non-numeric or empty method, or bad JSON, returns false.
     */
    static public boolean isFeatureSupported(String data) {
        try {
            YqLog.d(data);
            JSONObject dataObject = new JSONObject(data);
            String method = dataObject.optString("method", "");
            if (TextUtils.isEmpty(method))
                return false;
            int featureId = Integer.parseInt(method);

            return YqPlatform.getInstance().isFeatureSupported(featureId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    static public boolean isFeatureSupported(int feature) {
        return YqPlatform.getInstance().isFeatureSupported(feature);

    }

    static public void showAccountCenter() {
        YqPlatform.getInstance().ShowUserCenter();
    }

    /**
     * 获取按钮列表
     */
    public static void sqSDKGetButtonList() {
        YqPlatform.getInstance().sqSDKGetButtonList();
    }

    public static void validateIntegration() {
       YqPlatform.getInstance().validateIntegration();
    }

    public static void setAdUserId(String data){
        YqPlatform.getInstance().setAdUserId(data);

    }

    public static void setDynamicUserId(String data){
        YqPlatform.getInstance().setDynamicUserId(data);
    }

    //视频广告是否可用
    public static void isVideoAvailable(){
       YqPlatform.getInstance().isVideoAvailable();
    }

    //初始化广告
    public static void initAd(){
        YqPlatform.getInstance().initAd();
    }

    //V2初始化广告
    public static void initAdData(String data){
        YqPlatform.getInstance().initV2Ad(data);
    }
    public static void initV2Ad(String data){
        YqPlatform.getInstance().initV2Ad(data);
    }

    //视频广告展示
    public static void showAd(){
        YqPlatform.getInstance().showAd();
    }
    /**
     * Overload that passes an ad id; the no-argument showAd passes none.
     */
    public static void showAd(String adId){
        YqPlatform.getInstance().showAd(adId);
    }


    //视频广告 V2
    public static void showV2Ad(String adId){
        //V2 展示广告：广告 ID 必传
        YqPlatform.getInstance().showV2Ad(adId);
    }

    //加载视频
    public static void loadVideo(){
        YqPlatform.getInstance().loadVideo();
    }

    /**
     * The body runs once: the first call sets isInitFinished, and later calls return early until
     * setInitFinished(false) resets the flag. window.boot() is evaluated only if sdkInitFinished
     * ran before; otherwise the flag alone records that init is done.
     */
    public static void startGame(){
        if (isInitFinished) {
            return;
        }
        isInitFinished = true;
        try {
            if (isRunCocosMainJsFile) {
                ActivityMgr.runOnGLThread("window.boot()");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cocos 在这里开始执行相关逻辑
     */
    public static String sdkInitFinished() {
        // Marks the script side as running and returns "true" or "false" for whether startGame
        // already ran; after a "false" reply, a later startGame call will evaluate window.boot().
        YqLog.d("YqSdkMgr.java -> sdkInitFinished："+isInitFinished);
        isRunCocosMainJsFile = true;
        return String.valueOf(isInitFinished);
    }

    /**
     * Expects JSON with a string "type" that holds an integer and a "products" array; each entry
     * is read with optString, so entries that can't be read become empty strings.
     */
    public static void queryProducts(String data, String callback) {
        Log.e("===", "queryProducts:callback: " + callback);
        Log.e("===", "queryProducts:jsonStr: " + data);
        int type = -1;
        List<String> list = null;
        try {
            JSONObject jsonData = new JSONObject(data);

            // If the JSON or the type fails to parse, the exception is reported and queryProducts
            // is still called with type -1 and a null list.
            type = Integer.parseInt(jsonData.optString("type"));
            JSONArray products = jsonData.optJSONArray("products");
            // A missing or non-array products field returns without calling queryProducts at all.
            if (products == null)
                return;
            list = new ArrayList<>();
            for (int i = 0; i < products.length(); i++) {
                list.add(products.optString(i, ""));
            }

        } catch (Exception e) {

            BuglyExt.postException(e);
            e.printStackTrace();
        }
        YqPlatform.getInstance().queryProducts(type, list, callback);

    }

    public static void sqSDKPresentNaverSDKMainView() {
        YqPlatform.getInstance().sqSDKPresentNaverSDKMainView();
    }

    /**
     * Turns the platform's boolean into 1 or 0.
     */
    public static int isSupportMethod(String methodName) {
        return YqPlatform.getInstance().isSupportMethod(methodName) ? 1 : 0;
    }

    public static String getAdPlatform(){
        YqLog.i("YqSdkMgr  getAdPlatform");
        return YqPlatform.getInstance().getAdPlatform();
    }

    /**
     * Returns a fixed, comma-joined list of 29 method names in this order, starting
     * "switchAccount,openAgreement,..."; the platform is not consulted.
     */
    public static String supportMethod() {
        List<String> methodList = new ArrayList<>();
        methodList.add("switchAccount");
        methodList.add("openAgreement");
        methodList.add("checkIsSupportSDK");
        methodList.add("login");
        methodList.add("faq");
        methodList.add("openLink");
        methodList.add("quitGame");
        methodList.add("sdkVip");
        methodList.add("submitExtraData");
        methodList.add("realName");
        methodList.add("showBBS");
        methodList.add("showGift");
        methodList.add("share");
        methodList.add("showAgeIcon");
        methodList.add("showAgeAppropriate");
        methodList.add("performFeature");
        methodList.add("bindAccount");
        methodList.add("shouldShowBindAccountEntry");
        methodList.add("queryProducts");
        methodList.add("channelInfo");
        methodList.add("setPersonalizedAd");
        methodList.add("getAdChannelData");
        methodList.add("openAppStore");
        methodList.add("sqSDKGetButtonList");
        methodList.add("getFeedbackState");
        methodList.add("doTask");
        methodList.add("getTaskState");
        methodList.add("showPayGuid");
        methodList.add("isFeatureSupported");
        return TextUtils.join(",", methodList);
    }

    /**
     * Lets callers set or clear the flag; clearing it allows startGame to run again.
     */
    public static void setInitFinished(boolean initFinished) {
        isInitFinished = initFinished;
    }

    public static void setPersonalizedAd(boolean personalizedAd) {
        YqPlatform.getInstance().setPersonalizedAd(personalizedAd);
    }

    public static boolean getPersonalizedAd() {
        return YqPlatform.getInstance().getPersonalizedAd();
    }

    /**
     * appstore 内跳转
     */
    public static void openAppStore() {
        YqPlatform.getInstance().openAppStore();
    }

    /**
     * 获取广告的数据
     */
    public static String getAdChannelData() {
        // Returns the cached 106 result as a JSON string with code and data keys, or an empty
        // string if none has arrived yet.
        return adChannelDataModel != null ? adChannelDataModel.toString() : "";
    }

    public static void getFeedbackState() {
        YqPlatform.getInstance().getFeedbackState();
    }


    public static void doTask(String event) {
        YqPlatform.getInstance().doTask(event);
    }

    public static void getTaskState(String event) {
        YqPlatform.getInstance().getTaskState(event);
    }

    public static void showPayGuid() {
        YqLog.i("YqSdkMgr---》：showPayGuid");
        YqPlatform.getInstance().showPayGuid();
    }
    public static String metaData(String key) {

        String metaData = SDKTools.getMetaData(ActivityMgr.getApplicationContext(), key);
        // Missing or empty meta-data is turned into an empty string.
        return TextUtils.isEmpty(metaData) ? "" : metaData;
    }

    public static void bindLogin(String data){
        YqPlatform.getInstance().bindLogin(data);
    }

    public static boolean hashLogin(){
        return YqPlatform.getInstance().hashLogin();
    }

    public static void startLoginView(){
        YqPlatform.getInstance().startLoginView();
    }

    public static void showHuaweiAd(String adId){
        YqPlatform.getInstance().showHuaweiAd(adId);
    }

    public static void openPersonalizedAdSettingsDialog() {
        YqPlatform.getInstance().openPersonalizedAdSettingsDialog();
    }

    public static void achievement(String data) {
        YqPlatform.getInstance().achievement(data);
    }
}
