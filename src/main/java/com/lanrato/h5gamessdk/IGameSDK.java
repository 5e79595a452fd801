/*
 * Holds the constants that the SDK and the host game share: configuration key names, option values
 * for some of those keys, role-data field names and dataType codes. It also declares the lifecycle
 * and permission callbacks an implementation receives, which mirror those of an Activity.
 */
package com.lanrato.h5gamessdk;

import android.app.Activity;
import android.content.Intent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public interface IGameSDK {

    /** 登录模式 **/
    String CONFIG_KEY_SDK_CONFIG_LOGIN_MODE = "SDK_CONFIG_LOGIN_MODE";
    /**
     * Values for the login mode key run from 0 to 4.
     */
    int SDK_UI_STYLE_LOGIN_MODEL_COMMON = 0; //默认样式
    int SDK_UI_STYLE_LOGIN_MODEL_WECHAT_1 = 1; //微信样式
    int SDK_UI_STYLE_LOGIN_MODEL_WECHAT_2 = 2; //微信样式
    int SDK_UI_STYLE_LOGIN_MODEL_DOUYIN = 3; //抖音样式
    int SDK_UI_STYLE_LOGIN_MODEL_DOUYIN_WITHOUT_REPORT = 4; //抖音样式（不上报）
    /** 登录模式APP id(for wechat) **/
    String CONFIG_KEY_SDK_CONFIG_LOGIN_MODE_APPID = "SDK_CONFIG_LOGIN_MODE_APPID";
    /** UI样式是否支持游客登录**/
    String CONFIG_KEY_SDK_CONFIG_LOGIN_GUEST = "SDK_CONFIG_LOGIN_GUEST";
    /** UI样式是否首页有logo**/
    String CONFIG_KEY_SDK_CONFIG_SDK_HASLOGO = "SDK_CONFIG_HASLOGO";
    /**
     * These options share one key, so only one can be set at a time. The numbers carry no order,
     * and -1 is the only negative value.
     */
    int SDK_UI_STYLE_HASLOGO = 1; //带有SDK启动logo
    int SDK_UI_STYLE_NOLOGO = 0;  //不带SDK启动logo
    int SDK_UI_STYLE_NOLOGO_NOFLOAT = -1;  //不带SDK启动logo和SDK浮标
    int SDK_UI_STYLE_NO_FAST_REG = 3;  //不支持快速注册
    int SDK_UI_STYLE_ONLY_PHONE_LOGIN = 2;  //只支持手机号登录


    /*** WX appID **/
    String CONFIG_KEY_WX_PAY_APPID = "WX_PAY_APPID";
    /** 微信APP id **/
    @Deprecated
    String CONFIG_KEY_SDK_CONFIG_WECHAT_APPID = "SDK_CONFIG_WECHAT_APPID";
    /** 微信登录模式（APP 登录 和 禁用APP登录）**/
    @Deprecated
    String CONFIG_KEY_SDK_CONFIG_WECHAT_MODEL = "SDK_CONFIG_WECHAT_MODEL";

    /** 小米推送的APP id **/
    String CONFIG_KEY_MI_PUSH_APPID = "MI_PUSH_APPID";
    /** 小米推送的APP key **/
    String CONFIG_KEY_MI_PUSH_APPKEY = "MI_PUSH_APPKEY";
    /** 友盟统计的APP key **/
    String CONFIG_KEY_UMENG_ANALYSIS_APPKEY = "UMENG_ANALYSIS_APPKEY";
    /** 友盟统计的APP Secret **/
    String CONFIG_KEY_UMENG_ANALYSIS_SECRET = "UMENG_ANALYSIS_SECRET";
    /** 友盟推送的APP key **/
    String CONFIG_KEY_UMENG_PUSH_APPKEY = "UMENG_PUSH_APPKEY";
    /** 友盟推送的APP Secret **/
    String CONFIG_KEY_UMENG_PUSH_SECRET = "UMENG_PUSH_SECRET";
    /** 广点通的Action Id **/
    String CONFIG_KEY_GDT_ACTION_ID = "GDT_ACTION_ID";

    /** 广点通的SECRET_KEY **/
    String CONFIG_KEY_GDT_SECRET_KEY = "GDT_SECRET_KEY";
    /******************************SDK CONFIG START ***************************/

    /**
     *  新老浮标 动态控制
     */
    String CONFIG_KEY_SDK_CONFIG_FLOATVIEW_IS_SHOW = "SDK_CONFIG_FLOATVIEW_IS_SHOW";

    String CONFIG_KEY_SDK_CONFIG_GDT_ACTIVE_TEST = "SDK_CONFIG_GDT_ACTIVE_TEST";

    String CONFIG_KEY_SDK_CONFIG_AGREEMENT = "SDK_CONFIG_AGREEMENT";

    /**
     *  新老浮标 位置
     */
    String CONFIG_KEY_SDK_CONFIG_FLOATVIEW_VERTICAL_PERSENT = "SDK_CONFIG_FLOATVIEW_VERTICAL_PERSENT";

    /** 投放平台ROI **/
    String CONFIG_KEY_SDK_CONFIG_ROI = "SDK_CONFIG_ROI";

    /** CONFIG设置保存推送时间间隔 **/
    String CONFIG_KEY_SDK_CONFIG_PUSH_TIME_INTERVAL = "SDK_CONFIG_PUSH_TIME_INTERVAL";

    /******************************SDK CONFIG END ***************************/
    /*** 配置文件Start **/
    String CONFIG_GAME_NAME = "game.cfg";
    /**
     * Names of the configuration files themselves, not keys inside them.
     */
    String CONFIG_CHANNEL_NAME = "channel.cfg";

    /** 角色信息参数标记 */
    String BALANCE = "balance";//玩家余额
    /**
     * Field names used as keys of role data; they must match exactly, including case, as in
     * roleId.
     */
    String ROLEID = "roleId";//角色Id
    String ROLENAME = "roleName";//角色名称
    String ROLELEVEL = "roleLevel"; // 角色等级
    String SERVERID = "serverId"; // 服务器ID
    String SERVERNAME = "serverName"; // 服务器名
    String VIPLEVEL = "vipLevel"; // 角色vip等级
    String EVENTTYPE = "eventType";//事件类型
    String EXTDATA = "extData";//扩展参数

    /** 数据搜集 数据类型 */
    String DATATYPE = "dataType";//数据上传类型
    /**
     * Codes for the dataType field: the role and game flow sits at 1000 to 1004, and custom events
     * are at 3000.
     */
    int DATA_TYPE_PRE_ENTER_GAME =  1000;//预进入游戏
    @Deprecated // 预创建角色
    int DATA_TYPE_PRE_CREATE_ROLE = 1001;
    int DATA_TYPE_SERVER_INFO = 1001;//服务器信息
    int DATA_TYPE_CREATE_ROLE = 1002;//创建角色
    int DATA_TYPE_ENTER_GAME = 1003;//进入游戏
    int DATA_TYPE_ROLE_UPDATE = 1004;//角色升级
    int DATA_TYPE_CUSTOM_EVENT = 3000;//自定义事件

    /** eventType eg **/
    String DATE_EVENT_TYPE_VIEW_ACTIVITY = "view_activity";//查看活动
    String DATE_EVENT_TYPE_VIEW_MALL = "view_mall";//查看商城
    String DATE_EVENT_TYPE_TUTORIAL_FINISH = "tutorial_finish";//完成教程

    /**
     * sdkversion
     */
    String SDK_VERSION = "4.9.22";

    /**
     * User-center page types: 1 is user, 2 is gift and 3 is service.
     */
    int USER_CENTER_TYPE_GIFT = 2;
    int USER_CENTER_TYPE_SERVICE = 3;
    int USER_CENTER_TYPE_USER = 1;



    /**
     * 设置浮点球左置
     */
    String SDK_UI_STYLE_BS_MODEL = "1";

    /**
     * Each callback carries the Activity concerned, in step with that Activity's own lifecycle.
     */
    void onCreate(Activity activity);
    void onRestart(Activity activity);
    void onStart(Activity activity);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onStop(Activity activity);
    void onDestroy(Activity activity);
    /**
     * Unlike the other lifecycle calls, this one is passed only the Intent, not the Activity.
     */
    void onNewIntent(Intent intent);
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);


    /**
     * permissions and grantResults are parallel arrays, matched index by index, as the platform
     * delivers them.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * Source retention means the compiler drops this annotation, so it cannot be read at runtime.
     * It has no members and may mark methods, fields and parameters.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.METHOD, ElementType.FIELD, ElementType.PARAMETER})
    @interface LoginModel{}


}
