/*
 * Singleton facade that exposes one object implementing the pay, user and ad-video interfaces and
 * forwards every call to plugins held by the YqSDK singleton. init must run first: it registers
 * the caller's result callback, then initializes YqSDK and the user plugin. Most operations first
 * ask the target plugin whether it supports a method by its string name; supported void calls are
 * posted through runOnMainThread, and unsupported ones are silently dropped. Boolean and String
 * queries run on the caller's thread and fall back to false or an empty string. Ad calls need the
 * user plugin itself to implement IAdVideoListener, and the resource methods go to a separate
 * resource lifecycle plugin.
 */
package com.selvinex.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;

import com.selvinex.sdk.base.ISDKCallback;
import com.selvinex.sdk.base.plugin.IAdVideoListener;
import com.selvinex.sdk.base.plugin.IPay;
import com.selvinex.sdk.base.plugin.IUser;
import com.selvinex.sdk.impl.MyResultListener;
import com.selvinex.sdk.utils.YqLog;

import java.io.File;
import java.util.List;

/**
 * Holds no plugin references of its own; each method fetches the current plugin from YqSDK at call
 * time, so plugin swaps inside YqSDK are seen without re-initializing this facade.
 */
public class YqPlatform implements IPay, IUser, IAdVideoListener {

    //单例模式
    private static YqPlatform instance;
    /**
     * Private so that getInstance is the only way to obtain the facade.
     */
    private YqPlatform() {}
    /**
     * Creates the instance lazily on the first call; later calls return that same object.
     */
    public static YqPlatform getInstance(){
        if(instance==null){
            instance=new YqPlatform();
        }
        return instance;
    }


    /**
     * SDK初始化
     */
    public void init(Activity activity, ISDKCallback listener){
        // A null callback means no init result can be reported, so initialization is skipped
        // entirely and only a log line records it.
        if(listener==null){
            YqLog.d("IYqSDKListener must be not null.");
            return;
        }
        try {
            // The callback is registered before doInit so that results raised during SDK and
            // plugin initialization can reach it.
            listener().setInitResultCallback(listener);
            sdk().doInit(activity);
            // Calls the user plugin's initSDK directly on the current thread, unlike this class's
            // own initSDK, which posts to the main thread.
            userPlugin().initSDK(activity);
        } catch (Exception e) {
            // Any exception from the three steps above is reported through the caller's callback
            // with result code 2 and the exception message, which may be null.
            listener.onResult(2,e.getMessage());
        }

    }
    public boolean checkIsSupportSDK(){
        return sdk().isSupportSDK();
    }

    /**
     * Delegates teardown to YqSDK; this facade object itself stays cached in the static field.
     */
    public void destroy() {
        YqSDK.getInstance().destroy();
    }

    public YqSDK sdk(){
        return YqSDK.getInstance();
    }
    public MyResultListener listener(){
        return YqSDK.getInstance().getMyResultListener();
    }
    public IUser userPlugin(){
        return YqSDK.getInstance().getUserPlugin();
    }
    /**
     * The ad plugin is the user plugin viewed through IAdVideoListener; when the user plugin does
     * not implement that interface, the result is null and callers must check for it.
     */
    public IAdVideoListener adPlugin(){
        IUser userPlugin = YqSDK.getInstance().getUserPlugin();
        if(userPlugin instanceof IAdVideoListener){
            return (IAdVideoListener) userPlugin;
        }
        return null;
    }

    /**
     * 检测插件是否支持该AD方法
     * @param method SDK接口方法名
     * @return true：支持，false：不支持
     */
    public boolean checkAdMethod(String method) {
        // Short-circuits to false when there is no ad plugin, so the user plugin is queried only
        // when it is also an ad listener; for example, a user plugin that does not implement
        // IAdVideoListener makes checkAdMethod("showAd") return false without consulting
        // isSupportMethod.
        return adPlugin() != null && userPlugin().isSupportMethod(method);
    }

    public IPay payPlugin(){
        return YqSDK.getInstance().getPayPlugin();
    }

    public void runOnMainThread(Runnable runnable){
        YqSDK.getInstance().runOnMainThread(runnable);
    }


    /**
     * 安卓API>23权限检查接口
     */
    @Override
    public int checkSelfPermission(Context context,String permission){
        // Runs on the caller's thread and returns the plugin's answer unchanged.
        return userPlugin().checkSelfPermission(context,permission);
    }
    /**
     * 安卓API>23权限申请接口
     */
    @Override
    public void startRequestPermission(Activity activity, String[] permissions, int i){
        // When no user plugin is present, the permission request is skipped without any callback.
        if(userPlugin()!=null){
            userPlugin().startRequestPermission(activity,permissions,i);
        }
    }

    /**
     * 获取File对应的Uri
     * @param contentProviderAuthority 请按照AndroidManifest.xml中provider的authorities填写
     * @param file 文件
     * @return Uri
     */
    @Override
    public Uri getUriForFile(Activity activity, String contentProviderAuthority, File file){
        return YqSDK.getInstance().getUri(activity,contentProviderAuthority, file);
    }

    /**
     * 检测当前插件是否支持某个方法
     */
    @Override
    public boolean isSupportMethod(String method){
        // This facade answers support queries through checkAdMethod, so every name yields false
        // when the user plugin is not an ad listener, and otherwise yields the user plugin's own
        // answer.
        return checkAdMethod(method);
    }

    /**
     * 通过资源插件获取Resources
     */
    public Resources getResources(Resources resources) {
        // Each of these four hooks hands the host's object to the resource lifecycle plugin and
        // returns whatever that plugin substitutes.
        return YqSDK.getInstance().getResLifecyclePlugin().getResources(resources);
    }
    /**
     * 通过资源插件获取ClassLoader
     */
    public ClassLoader getClassLoader(ClassLoader classLoader) {
        return YqSDK.getInstance().getResLifecyclePlugin().getClassLoader(classLoader);
    }
    /**
     * 通过资源插件获取AssetManager
     */
    public AssetManager getAssets(AssetManager assetManager) {
        return YqSDK.getInstance().getResLifecyclePlugin().getAssets(assetManager);
    }
    /**
     * 交由资源插件处理attachBaseContext
     */
    public Context attachBaseContext(Context newBase) {
        return YqSDK.getInstance().getResLifecyclePlugin().attachBaseContext(newBase);
    }




    @Override
    public void initSDK(Activity activity) {
        // Unlike init, this posts the plugin's initSDK to the main thread and does not register a
        // callback or initialize YqSDK.
        runOnMainThread(() -> userPlugin().initSDK(activity));
    }
    @Override
    public void login() {
        // The string passed to isSupportMethod is the key the plugin checks, so it must match what
        // the plugin expects; when it is unsupported, the call returns without doing anything.
        if(userPlugin().isSupportMethod("login")){
            runOnMainThread(() -> userPlugin().login());
        }
    }
    @Override
    public void loginCustom(String pactext) {
        if(userPlugin().isSupportMethod("loginCustom")){
            runOnMainThread(() -> userPlugin().loginCustom(pactext));
        }
    }
    @Override
    public void switchLogin() {
        if(userPlugin().isSupportMethod("switchLogin")){
            runOnMainThread(() -> userPlugin().switchLogin());
        }
    }
    @Override
    public void logout() {
        if(userPlugin().isSupportMethod("logout")){
            runOnMainThread(() -> userPlugin().logout());
        }
    }
    @Override
    public boolean showAccountCenter() {
        if(userPlugin().isSupportMethod("showAccountCenter")){
            // Runs synchronously on the caller's thread because the boolean result must be
            // returned; unsupported returns false.
            return userPlugin().showAccountCenter();
        }else{
            return false;
        }
    }
    @Override
    public void submitExtraData(String data) {
        if(userPlugin().isSupportMethod("submitExtraData")){
            runOnMainThread(() -> userPlugin().submitExtraData(data));
        }
    }
    @Override
    public void exit() {
        if(userPlugin().isSupportMethod("exit")){
            runOnMainThread(() -> userPlugin().exit());
        }
    }

    @Override
    public void exit(Activity activity) {
        // Both exit overloads share the "exit" support key, so a plugin cannot enable one without
        // the other.
        if(userPlugin().isSupportMethod("exit")){
            runOnMainThread(() -> userPlugin().exit(activity));
        }
    }

    @Override
    public void postGiftCode(String code) {
        if(userPlugin().isSupportMethod("postGiftCode")){
            runOnMainThread(() -> userPlugin().postGiftCode(code));
        }
    }

    @Override
    public void queryAntiAddiction() {
        if(userPlugin().isSupportMethod("queryAntiAddiction")){
            runOnMainThread(() -> userPlugin().queryAntiAddiction());
        }
    }

    @Override
    public void realNameRegister() {
        if(userPlugin().isSupportMethod("realNameRegister")){
            runOnMainThread(() -> userPlugin().realNameRegister());
        }
    }

    @Override
    public void openAgreement() {
        if(userPlugin().isSupportMethod("openAgreement")){
            runOnMainThread(() -> userPlugin().openAgreement());
        }
    }

    @Override
    public void openRegister() {
        if(userPlugin().isSupportMethod("openRegister")){
            runOnMainThread(() -> userPlugin().openRegister());
        }
    }

    @Override
    public void pay(String orderJson) {
        // Both the support check and the call go to the pay plugin; every other operation in this
        // class uses the user or ad plugin.
        if(payPlugin().isSupportMethod("pay")){
            runOnMainThread(() -> payPlugin().pay(orderJson));
        }
    }

    @Override
    public void queryProducts(int productType, List<String> products, String other){
        // Product queries are routed through the user plugin, not the pay plugin.
        if(userPlugin().isSupportMethod("queryProducts")){
            runOnMainThread(() -> userPlugin().queryProducts(productType, products, other));
        }
    }

    @Override
    public void ShowUserCenter() {
        if(userPlugin().isSupportMethod("ShowUserCenter")){
            runOnMainThread(() -> userPlugin().ShowUserCenter());
        }
    }

    @Override
    public void share(String json) {
        if(userPlugin().isSupportMethod("share")){
            runOnMainThread(() -> userPlugin().share(json));
        }
    }

    @Override
    public void faq() {
        if(userPlugin().isSupportMethod("faq")){
            runOnMainThread(() -> userPlugin().faq());
        }
    }
    @Override
    public void faq(String param){
        // Shares the "faq" key with the no-argument overload.
        if(userPlugin().isSupportMethod("faq")){
            runOnMainThread(() -> userPlugin().faq(param));
        }
    }

    @Override
    public void showBbs() {
        if(userPlugin().isSupportMethod("showBbs")){
            runOnMainThread(() -> userPlugin().showBbs());
        }
    }

    @Override
    public void showGift(){
        if(userPlugin().isSupportMethod("showGift")){
            runOnMainThread(() -> userPlugin().showGift());
        }
    }

    @Override
    public void performFeature(boolean support, String... params) {
        if(userPlugin().isSupportMethod("performFeature")){
            // Both performFeature overloads are gated by the same "performFeature" key.
            runOnMainThread(() -> userPlugin().performFeature(support, params));
        }
    }
    @Override
    public void performFeature(String... params) {
        if(userPlugin().isSupportMethod("performFeature")){
            runOnMainThread(() -> userPlugin().performFeature(params));
        }
    }

    @Override
    public void bindPhone() {
        if(userPlugin().isSupportMethod("bindPhone")){
            runOnMainThread(() -> userPlugin().bindPhone());
        }
    }

    @Override
    public void bindAccount() {
        if(userPlugin().isSupportMethod("bindAccount")){
            runOnMainThread(() -> userPlugin().bindAccount());
        }
    }

    @Override
    public void openLink(String parm) {
        if(userPlugin().isSupportMethod("openLink")){
            runOnMainThread(() -> userPlugin().openLink(parm));
        }
    }

    /**
     * 设置SDK使用的语言
     */
    @Override
    public void setLanguage(String language){
        if(userPlugin().isSupportMethod("setLanguage")){
            // The language change is posted to the main thread, so it takes effect only after the
            // posted task runs.
            runOnMainThread(() -> userPlugin().setLanguage(language));
        }
    }

    @Override
    public void sqSDKPresentNaverSDKMainView() {
        if(userPlugin().isSupportMethod("sqSDKPresentNaverSDKMainView")){
            runOnMainThread(() -> userPlugin().sqSDKPresentNaverSDKMainView());
        }
    }


    /**==================== AD广告 ====================*/
    @Override
    public void validateIntegration() {
        // Ad calls are gated by checkAdMethod; adPlugin() is fetched again inside the posted task
        // when it runs on the main thread.
        if(checkAdMethod("validateIntegration")){
            runOnMainThread(() -> adPlugin().validateIntegration());
        }
    }
    @Override
    public void showAd() {
        if (checkAdMethod("showAd")) {
            runOnMainThread(() -> adPlugin().showAd());
        }
    }

    @Override
    public void showAd(String orient) {
        // Shares the "showAd" key with the no-argument overload.
        if (checkAdMethod("showAd")) {
            runOnMainThread(() -> adPlugin().showAd(orient));
        }
    }

    @Override
    public void showV2Ad(String zoneId) {
        if (checkAdMethod("showV2Ad")) {
            runOnMainThread(() -> adPlugin().showV2Ad(zoneId));
        }
    }

    @Override
    public void setAdUserId(String uid) {
        if (checkAdMethod("setAdUserId")) {
            // The user id is handed to the ad plugin asynchronously via the main-thread post.
            runOnMainThread(() -> adPlugin().setAdUserId(uid));
        }
    }

    @Override
    public void setDynamicUserId(String uid) {
        if (checkAdMethod("setDynamicUserId")) {
            runOnMainThread(() -> adPlugin().setDynamicUserId(uid));
        }
    }

    @Override
    public boolean isVideoAvailable() {
        if (checkAdMethod("isVideoAvailable")) {
            runOnMainThread(() -> adPlugin().isVideoAvailable());
        }
        return false;
    }

    @Override
    public void initAd() {
        if (checkAdMethod("initAd")) {
            runOnMainThread(() -> adPlugin().initAd());
        }
    }

    @Override
    public void initV2Ad(String unityGroup) {
        if (checkAdMethod("initV2Ad")) {
            runOnMainThread(() -> adPlugin().initV2Ad(unityGroup));
        }
    }

    @Override
    public void loadVideo() {
        if (checkAdMethod("loadVideo")) {
            runOnMainThread(() -> adPlugin().loadVideo());
        }
    }

    @Override
    public void showHuaweiAd(String orient) {
        if(checkAdMethod("showHuaweiAd")){
            // Gated by the ad check but invoked on the user plugin, which is the same object
            // whenever checkAdMethod passes.
            runOnMainThread(() -> userPlugin().showHuaweiAd(orient));
        }
    }
    @Override
    public String getAdPlatform(){
        // Skips isSupportMethod and only requires an ad plugin; with none, an empty string is
        // returned.
        if(adPlugin() == null){
            return "";
        }
        return adPlugin().getAdPlatform();
    }

    /**==================== SDK工具 ====================*/
    /**
     * 渠道包信息-工具接口
     */
    @Override
    public void channelInfo() {
        if(userPlugin().isSupportMethod("channelInfo")){
            // This void variant posts to the plugin, whereas getChannelInfo below returns its data
            // directly.
            runOnMainThread(() -> userPlugin().channelInfo());
        }
    }
    /**
     * 个性化广告设置
     * @param isPersonalizedAd true :是个性化广告，false :非个性化广告
     */
    @Override
    public void setPersonalizedAd(boolean isPersonalizedAd) {
        if(userPlugin().isSupportMethod("setPersonalizedAd")){
            runOnMainThread(() -> userPlugin().setPersonalizedAd(isPersonalizedAd));
        }
    }

    /**
     * 获取广告个性化的开关状态
     */
    @Override
    public boolean getPersonalizedAd() {
        // Runs on the caller's thread; false is returned both when the plugin reports
        // non-personalized ads and when the method is unsupported, so callers cannot tell those
        // cases apart.
        if(userPlugin().isSupportMethod("getPersonalizedAd")){
            return userPlugin().getPersonalizedAd();
        }else{
            return false;
        }
    }
    /**
     * 开启个性化广告设置弹窗
     */
    @Override
    public void openPersonalizedAdSettingsDialog() {
        if(userPlugin().isSupportMethod("openPersonalizedAdSettingsDialog")){
            // Opening the dialog is posted to the main thread because it shows UI.
            runOnMainThread(() -> userPlugin().openPersonalizedAdSettingsDialog());
        }
    }
    /**
     * 打开应用商店
     */
    @Override
    public void openAppStore() {
        if(userPlugin().isSupportMethod("openAppStore")){
            runOnMainThread(() -> userPlugin().openAppStore());
        }
    }
    /**
     * 获取按钮列表
     *
     */
    @Override
    public void sqSDKGetButtonList() {
        if(userPlugin().isSupportMethod("sqSDKGetButtonList")){
            runOnMainThread(() -> userPlugin().sqSDKGetButtonList());
        }
    }
    /**
     * 获取客服投诉反馈等状态
     *
     */
    @Override
    public void getFeedbackState() {
        if(userPlugin().isSupportMethod("getFeedbackState")){
            runOnMainThread(() -> userPlugin().getFeedbackState());
        }
    }

    /**
     * 获取任务状态
     *
     */
    @Override
    public void getTaskState(String taskId) {
        if(userPlugin().isSupportMethod("getTaskState")){
            // The task id is captured by the posted lambda and passed through unchanged.
            runOnMainThread(() -> userPlugin().getTaskState(taskId));
        }
    }

    /**
     * 任务上报接口
     *
     */
    @Override
    public void doTask(String taskId) {
        if(userPlugin().isSupportMethod("doTask")){
            runOnMainThread(() -> userPlugin().doTask(taskId));
        }
    }

    /**
     * 修改屏幕方向接口
     *
     */
    @Override
    public void screenChanged(final int orientation, final int orientationLock) {
        // Both orientation values are captured by the lambda and forwarded to the plugin in the
        // same order.
        if(userPlugin().isSupportMethod("screenChanged")){
            runOnMainThread(() -> userPlugin().screenChanged(orientation, orientationLock));
        }
    }

    /**
     * 绑定第三方账号接口
     *
     */
    @Override
    public void bindLogin(String bindPlatform) {
        if(userPlugin().isSupportMethod("bindLogin")){
            runOnMainThread(() -> userPlugin().bindLogin(bindPlatform));
        }
    }

    /**
     * 显示登录界面接口
     *
     */
    @Override
    public void startLoginView() {
        if(userPlugin().isSupportMethod("startLoginView")){
            runOnMainThread(() -> userPlugin().startLoginView());
        }
    }

    /**
     * Hash登录接口
     *
     */
    @Override
    public boolean hashLogin() {
        if(userPlugin().isSupportMethod("hashLogin")){
            // Returns the plugin's result synchronously; unsupported yields false.
            return userPlugin().hashLogin();
        }else{
            return false;
        }
    }

    /**
     * 检查登录功能性接口，用以区分渠道SDK能力；
     *
     */
    @Override
    public boolean isFeatureSupported(int feature) {
        if(userPlugin().isSupportMethod("isFeatureSupported")){
            // The feature code is passed straight to the plugin; when the method is unsupported,
            // every code yields false.
            return userPlugin().isFeatureSupported(feature);
        }else{
            return false;
        }
    }

    /**
     * 检查绑定账号入口展示接口，用以区分渠道SDK能力
     *
     */
    @Override
    public boolean shouldShowBindAccountEntry() {
        if(userPlugin().isSupportMethod("shouldShowBindAccountEntry")){
            // Unsupported yields false, which hides the bind-account entry by default.
            return userPlugin().shouldShowBindAccountEntry();
        }else{
            return false;
        }
    }

    /**
     * 查询渠道信息
     *
     */
    @Override
    public String getChannelInfo() {
        if(userPlugin().isSupportMethod("getChannelInfo")){
            // Returns the plugin's string on the caller's thread; unsupported yields an empty
            // string rather than null.
            return userPlugin().getChannelInfo();
        }else{
            return "";
        }
    }


    /**
     * 显示充值引导界面
     *
     */
    @Override
    public void showPayGuid() {
        if(userPlugin().isSupportMethod("showPayGuid")){
            // Posted to the main thread like the other UI-showing calls.
            runOnMainThread(() -> userPlugin().showPayGuid());
        }
    }
      /**
     * 显示渠道自定义成就
     *
     */
    @Override
    public void achievement(String operate) {
        if(userPlugin().isSupportMethod("achievement")){
            // The operate string is forwarded unchanged to the plugin's achievement handler.
            runOnMainThread(() -> userPlugin().achievement(operate));
        }
    }
}
