/*
 * Collects the endpoint addresses the SDK calls as string constants, grouped by the existing
 * comments. The groups are init, login, orders, reporting, agreements and info lists, real-name
 * and risk checks, ads, activities, sharing and config. Every field is static final, and the class
 * cannot be instantiated.
 */
package com.game.usdk;

/**
 * URL_FIRST_REPORT_V2 and URL_DATA_REPORT hold the same value but are separate constants, so
 * editing one leaves the other unchanged.
 */
public class UrlConfig {
    // 初始化
    public static final String URL_U_INIT = "https://game-api.example/index.php?c=app-pakageinfo";
    // 登入验证
    public static final String URL_U_VERIFY_TOKEN = "https://account-api.example/index.php?c=sdk-login&a=act_login";
    // 创建订单 正常订单
    public static final String URL_U_ORDER_V2 = "https://pay-api.example/index.php?c=order_android_sdk&a=create_order_v2";
    // 初次激活上报（新）
    public static final String URL_FIRST_REPORT_V2 = "https://report-api.example/index.php?c=android_sdk";
    // 数据上报汇总(新)
    public static final String URL_DATA_REPORT = "https://report-api.example/index.php?c=android_sdk";
    // 数据统计上报
    public static final String URL_DATA_STATISTICS = "https://collect-b.example/api/v1/gn/sqw/app_event_analytics";
    // 用户协议
    public static final String URL_AGREEMENT = "https://pages.example/sdk_agreement.html?from=sdk";
    // 收集个人信息清单
    public static final String URL_COLLECTED_PERSONAL_INFO_LIST = "https://pages.example/sdkpage/personal.html";
    // 第三方信息共享清单
    public static final String URL_THIRD_PARTY_INFO_SHARING_LIST = "https://pages.example/sdkpage/thirdinfo.html";
    //实名认证接口
    public static final String URL_AUTH_REALNAME = "https://account-api.example/index.php?c=api-realname&a=set_realname";
    //防沉迷接口
    public static final String URL_AUTH_ANTI_ADDICATION = "https://account-api.example/index.php?c=api-push&a=send";
    // 实名认证检查接口
    public static final String URL_CHECK_AUTH = "https://account-api.example/index.php?c=api-check_realname&a=check";
    // 风控:实名认证
    public static final String URL_RISK_CONTROL_REAL_NAME = "https://risk-api.example/api/v1/risk/realname/verify";
    // 风控:人脸识别初始化
    public static final String URL_RISK_CONTROL_FACE_INIT = "https://risk-api.example/api/v1/risk/face/request";
    // 风控:人脸识别提交结果校验
    public static final String URL_RISK_CONTROL_FACE_VERIFY = "https://risk-api.example/api/v1/risk/face/verify";
    // 广告初始化
    public static final String URL_GET_AD_CONFIG = "https://game-api.example/index.php?c=app-pakageinfo&a=ad";
    // 活动
    public static final String URL_ACTIVITIES_REPORT = "https://collect-a.example/api/v1/gn/37/platform/activity/click?apikey=YOUR_API_KEY&id=17";
    /**
     * Part of the activity group above; all its query parameters are fixed in the constant, so
     * changing any of them means editing this string.
     */
    public static final String URL_ACTIVITIES_PUSH = "https://activity-api.example/?c=c_entrance&a=ys_icon&f=clientsdk&system=android";
    // 分享
    public static final String URL_SHARE_REPORT = "https://collect-b.example/api/v1/gn/yf/scf/sdk_share_report?apikey=YOUR_API_KEY";
    /**
     * Share configuration request in the sharing group; the version parameter is part of the
     * constant, so moving to another version means editing the string.
     */
    public static final String URL_SHARE_PARAMS = "https://activity-api.example/?c=c_wxshare&a=conf_info&f=clientsdk&version=v2";
    // sdk配置
    public static final String URL_SDK_CONFIG = "https://config-api.example/api/v1/sdk_config";
    // 发行广告参数
    public static final String URL_FAXING_AD_ARGS = "https://game-api.example/index.php?c=app-ad&a=info";
    // 获取移动安全联盟MSA证书
    public static final String URL_MSA_CERT = "https://game-api.example/index.php?c=app-oaid&a=info";
    // ToBid广告信息上报
    public static final String URL_TOBID_AD_INFO_REPORT = "https://push-api.example/api/v1/h5/to_bid";
    // ToBid广告行为上报
    public static final String URL_AD_BEHAVIOR_REPORT = "https://ad-events.example/api/v1/iaa/adEvent";

    /**
     * Private so no instance can be made; callers reach the constants through the class name.
     */
    private UrlConfig() {
    }
}
