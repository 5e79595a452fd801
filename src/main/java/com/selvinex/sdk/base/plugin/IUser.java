package com.selvinex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.util.List;

/**
 * 登录插件接口
 */
public interface IUser extends IPlugin {

    /**
     * This must stay equal to Constants.PLUGIN_TYPE_USER (1).
     */
    int PLUGIN_TYPE = 1;

    void initSDK(Activity activity);

    void performFeature(String... args);

    /**
     * This overload adds an active flag to the same varargs form.
     */
    void performFeature(boolean active, String... args);

    boolean isFeatureSupported(int feature);

    /**
     * 用户登录
     */
    void login();

    /**
     * 用户登录 前置用户信息
     * @param json
     */
    void loginCustom(String json);

    /**
     * 切换账号
     */
    void switchLogin();

    /**
     * 用户注册
     */
    void openRegister();

    /**
     * 绑定手机
     */
    void bindPhone();

    /**
     * 实名认证登记
     */
    void realNameRegister();

    /**
     * Capital S is part of the interface name, so implementers must match it exactly. This is
     * separate from showAccountCenter, which returns a boolean.
     */
    void ShowUserCenter();

    void logout();

    /**
     * exit has two overloads, with and without an Activity. Implement both.
     */
    void exit(Activity activity);

    void exit();

    /**
     *是否有用户登录
     * @return true 有  false 没有
     */
    boolean hashLogin();

    /**
     * 设置游戏内的语言
     *
     * @param lang 需要与渠道通知的语言
     */
    void setLanguage(String lang);


    /**
     * 检测app自身权限

     * 如果已开启权限返回：PackageManager.PERMISSION_GRANTED
     * 如果还未开启返回：PackageManager.PERMISSION_DENIED
     * @param permName
     *              参考： Manifest.permission.READ_PHONE_STATE
     * @return PackageManager.PERMISSION_DENIED
     *          or PackageManager.PERMISSION_GRANTED
     */
    int checkSelfPermission(Context context,String permName);

    /**
     * requestCode is the value Android passes back with the permission result.
     */
    void startRequestPermission(Activity context,String[] permNames,int requestCode);

    /**
     * WebView 打开链接
     * @param url
     */
    void openLink(String url);

    /**
     * 社区
     */
    void showBbs();

    void openAgreement();

    /**
     * 跳转applicationStore 应用
     */
    void openAppStore();

    /**
     * 社区反骗中心
     */
    void faq();

    /**
     * 社区反骗中心
     */
    void faq(String type);

    /**
     * 是否可以展示绑定账号入口
     * @return true 展示
     */
    boolean shouldShowBindAccountEntry();

    Uri getUriForFile(Activity activity, String authority, File file);

    void startLoginView();

    /**
     * 个性化广告开关设置弹窗
     */
    void openPersonalizedAdSettingsDialog();

    /**
     * 个性化广告开关设置
     */
    void setPersonalizedAd(boolean b);

    /**
     * 是否已经开启个性化广告开关
     */
    boolean getPersonalizedAd();

    /**
     * 屏幕宽高发生变化，通知Sdk
     */
    void screenChanged(int width,int height);

    /**
     * 获取渠道标识
     * @return 渠道标识，为空表示插件没有
     */
    String getChannelInfo();

    /**
     * 请求任务状态
     */
    void getTaskState(String type);

    /**
     * 渠道 任务处理
     */
    void doTask(String type);

    /**
     * Unlike getChannelInfo, this returns nothing, so any result must arrive by another route.
     */
    void channelInfo();

    /**
     * 展示渠道账号中心
     */
    boolean showAccountCenter();

    /**
     * This returns void, so the state cannot come back as a return value.
     */
    void getFeedbackState();

    /**
     * 提交额外数据渠道
     * @param json
     */
    void submitExtraData(String json);

    void achievement(String json);

    void showPayGuid();

    /**
     * 显示礼包码
     */
    void showGift();

    void postGiftCode(String code);

    /**
     * 分享
     */
    void share(String json);

    void bindLogin(String json);

    /**
     * 查询用户防沉迷时间
     */
    void queryAntiAddiction();

    /**
     * 查询商品列表
     * @param requestCode 请求码
     * @param list 商品列表
     * @param extraJsonStr 额外参数 JSON
     */
    void queryProducts(int requestCode, List<String> list,String extraJsonStr);

    void bindAccount();

    void showHuaweiAd(String type);

    void sqSDKPresentNaverSDKMainView();

    void sqSDKGetButtonList();
}
