/*
 * Holds shared SDK constants in plain static fields: key name strings, server path suffixes,
 * plugin type codes, task type codes and numeric event codes. Nothing here is computed or changed
 * at runtime. Several int groups reuse the same numbers, so a code only has meaning together with
 * the group it came from.
 */
package com.selvinex.sdk.base;

public class Constants {

    /**
     * These hold the names of settings, not the settings themselves; AppId, for example, is just
     * the text "APPID".
     */
    public static final String AppId = "APPID";
    public static final String AppKey = "APPKEY";
    public static final String CHANNEL = "CHANNEL";
    public static final String SUB_CHANNEL = "SUB_CHANNEL";
    public static final String SERVER_URL = "SERVER_URL";
    public static final String AUTH_URL = "AUTH_URL";
    public static final String ORDER_URL = "ORDER_URL";


    /**
     * These are path suffixes only, and each already begins with a slash, so a full address needs
     * a base placed in front of it.
     */
    public static final String LOGIN_URL_END_PATH ="/user/getTokenPro";
    public static final String ORDER_URL_END_PATH = "/pay/getOrderIDPro";
    public static final String Analytics_URL_END_PATH ="/user";

    public static final String ANALYTICS = "ANALYTICS";
    public static final String ANALYTICS_URL = "ANALYTICS_URL";
    public static final String SDK_VERSION_CODE = "SDK_VERSION_CODE";
    public static final String SDK_VERSION_NAME = "SDK_VERSION_NAME";


    /**
     * Plugin type codes run from 1 to 9 without gaps, and IUser.PLUGIN_TYPE is also 1, which
     * matches PLUGIN_TYPE_USER.
     */
    public static final int PLUGIN_TYPE_USER = 1;
    public static final int PLUGIN_TYPE_PAY = 2;
    public static final int PLUGIN_TYPE_PUSH = 3;
    public static final int PLUGIN_TYPE_SHARE = 4;
    public static final int PLUGIN_TYPE_ANALYTICS = 5;
    public static final int PLUGIN_TYPE_DOWNLOAD = 6;
    public static final int PLUGIN_TYPE_AD = 7;
    public static final int PLUGIN_TYPE_APPLICATION = 8;

    /**
     * 资源生命周期插件
     */
    public static final int PLUGIN_TYPE_RES_LIFECYCLE = 9;
    /**
     * 任务类型（绑定账号、推送权限）
     */
    public static final String TASK_TYPE_BIND_ACCOUNT = "1";
    /**
     * Task types are strings, not ints, so a comparison must use the text "1" or "2".
     */
    public static final String TASK_TYPE_PUSH_PERMISSION = "2";

    /**
     * Event type codes are not contiguous: they are 1001 to 1003, then 31, then 101 to 112.
     */
    public static final int TYPE_BBT_AF = 1001;
    public static final int TYPE_BBT_EVENT = 1002;
    public static final int TYPE_PURCHASE_EVENT = 1003;
    public static final int TYPE_SCENE_EVENT = 31;
    public static final int TYPE_TP2Sdk_EVENT = 101;


    public static final int TYPE_HOTFIX_START_EVENT = 102;
    public static final int TYPE_HOTFIX_END_EVENT = 103;
    public static final int TYPE_SHOW_SPLASH_EVENT = 104;
    public static final int TYPE_SHOW_SPLASH_END_EVENT = 105;
    public static final int TYPE_ROLE_PAGE_EVENT = 106;
    public static final int TYPE_ROLE_LOGOUT_EVENT = 107;
    public static final int TYPE_ROLE_NEW_COMPLETE_EVENT = 108;
    // 游戏sdk初始化开始
    public static final int TYPE_GAME_INIT_START_EVENT = 109;
    // 游戏sdk初始化完成
    public static final int TYPE_GAME_INIT_COMPLETE_EVENT = 110;
    // 游戏登录事件统计
    public static final int TYPE_GAME_LOGIN_EVENT = 111;
    // 游戏广告事件收集
    public static final int TYPE_GAME_AD_EVENT = 112;

    /**
     * These account and role codes 1 to 12 overlap the plugin type codes. For example, 1 is both
     * TYPE_ACCOUNT_REGISTER and PLUGIN_TYPE_USER, and 9 is both TYPE_APPSFLYER_EVENT and
     * PLUGIN_TYPE_RES_LIFECYCLE.
     */
    public static final int TYPE_ACCOUNT_REGISTER = 1;//账号注册
    public static final int TYPE_ACCOUNT_LOGIN = 2;//账号登录
    public static final int TYPE_CREATE_ROLE = 3;//创建角色
    public static final int TYPE_LOGIN_ROLE = 4;//角色登录
    public static final int TYPE_VIRTUAL_TRADING = 5;//获得虚拟币
    public static final int TYPE_EFFECTIVE_ROLE = 6;//有效角色
    public static final int TYPE_DURATION = 7;//在线时长
    public static final int TYPE_SELECT_SERVER = 8;//选服
    public static final int TYPE_APPSFLYER_EVENT = 9;//AppFlyer
    public static final int TYPE_UP_ROLE = 10;//角色升级
    public static final int TYPE_INGOT_CONSUME = 11;//元宝消费
    public static final int TYPE_POWER_CHANGE = 12;//战力改变

}
