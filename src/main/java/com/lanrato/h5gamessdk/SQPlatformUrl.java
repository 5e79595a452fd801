/*
 * Implements PlatformUrl with fixed endpoint strings and no state, so callers such as
 * UrlManager.getPlatformUrl() can use any method in any order. Most URLs join one of two base
 * constants with a path. The rest are full literals on other hosts, so editing the bases does not
 * move them. Two methods return key strings instead of URLs. helpUrl is the only method that takes
 * an argument, and it picks a query suffix from the help content type.
 */
package com.lanrato.h5gamessdk;

import com.lanrato.h5gamessdk.model.HelpContentType;
import com.lanrato.h5gamessdk.module.PlatformUrl;

/**
 * sq平台域名相关配置
 */
public class SQPlatformUrl implements PlatformUrl {

    /**
     * HOSTS ends with a slash, so every path joined to it starts without one, for example
     * "index.php?c=...".
     */
    private static final String HOSTS = "https://sdk-api.example/";
    /**
     * SDK_H5_URL has no trailing slash, so every path joined to it starts with "/". Changing
     * either base means keeping this pairing intact.
     */
    private static final String SDK_H5_URL = "https://h5-web.example";

    @Override
    public String secretKey() {
        // Unlike the URL methods, this returns a constant key string. dateReportKey does the same.
        return "YOUR_SECRET_KEY";
    }

    @Override
    public String guestUrl() {
        return HOSTS + "index.php?c=api-youke&a=act_try"; // 游客登录
    }

    @Override
    public String loginUrl() {
        return HOSTS + "index.php?c=api-login&a=act_login"; // 用户通行证登录
    }

    @Override
    public String autoLoginUrl() {
        // Uses the same controller as loginUrl and differs only in the action parameter.
        return HOSTS + "index.php?c=api-login&a=check_pst";
    }

    @Override
    public String thirdPartLoginUrl() {
        // Uses a different script with an "action=" parameter instead of the "c=...&a=" pair used
        // by most HOSTS endpoints.
        return HOSTS + "oauth_api.php?action=act_login";
    }

    @Override
    public String registerUrl() {
        return HOSTS + "index.php?c=api-register&a=act_register";
    }

    @Override
    public String getAutoSetAccountUrl() {
        return HOSTS + "index.php?c=api-youke&a=get_account";
    }

    @Override
    public String phoneLoginUrl() {
        return HOSTS + "index.php?c=api-phone_login&a=act_login";
    }

    @Override
    public String fxWechatLoginUrl() {
        return HOSTS + "index.php?c=api-wx_login&a=act_login";
    }

    @Override
    public String douyinLoginUrl() {
        return HOSTS + "index.php?c=api-douyin_login&a=act_login";
    }

    @Override
    public String douyinEventReportUrl() {
        // A full literal on a separate host, so it ignores HOSTS.
        return "https://outer-api.example/api/v1/douyin/event";
    }
    @Override
    public String fxWechatAccountCancelCheckUrl() {
        return HOSTS + "index.php?c=cancel-valid&a=wechat";
    }

    @Override
    public String accountCancelUrl() {
        return SDK_H5_URL + "/sdkpage/cancel.html";
    }

    @Override
    public String phoneShanyanLoginUrl() {
        return HOSTS + "index.php?c=api-flashad&a=login";
    }

    @Override
    public String getSmsCodeUrl() {
        // Sending the code goes through the phone-login controller, while checkSmsCodeUrl uses
        // register.php with an action parameter.
        return HOSTS + "index.php?c=api-phone_login&a=act_send_phone_code"; // 发送验证码
    }

    @Override
    public String checkSmsCodeUrl() {
        return HOSTS + "register.php?action=act_verify_phone";
    }

    @Override
    public String userAgreementUrl() {
        return SDK_H5_URL + "/sdk_agreement.html?from=sdk";
    }

    @Override
    public String registrationGuideHelpUrl() {
        return SDK_H5_URL + "/sdkpage/support.html";
    }

    @Override
    public String forgetPwdUrl() {
        return SDK_H5_URL + "/sdk_password.html";
    }

    @Override
    public String firstReportUrlV2() {
        // The query string already carries its apikey and id, so callers should append further
        // parameters with "&".
        return "https://datain.example/api/v1/gn/sqw/platform/startup?apikey=YOUR_API_KEY&id=21";
    }

    @Override
    public String sdkPayUrl() {
        return SDK_H5_URL + "/sdk_pay.html";
    }

    @Override
    public String sdkPayResultUrl() {
        // This and sdkPayH5ResultUrl share the same host and action and differ only in the
        // controller name.
        return "https://pay-h5.example/index.php?c=order_android_sdk&a=get_order_status";
    }

    @Override
    public String sdkPayH5ResultUrl() {
        return "https://pay-h5.example/index.php?c=order&a=get_order_status";
    }

    @Override
    public String sdkCreateOrderUrl() {
        // This and sdkPayAppUrl call the same paygate script and differ only in the action
        // parameter.
        return "https://pay-sdk.example/paygate.php?c=h5sdk&a=create_order";
    }

    @Override
    public String sdkPayAppUrl() {
        return "https://pay-sdk.example/paygate.php?c=h5sdk&a=go_pay";
    }

    @Override
    public String sdkHelperUrl() {
        return SDK_H5_URL + "/sdk_helper.html";
    }

    @Override
    public String sdkHelperUrlPort() {
        // Returns the vertical layout of the helper page that sdkHelperUrl also serves.
        return SDK_H5_URL + "/sdk_helper_vertical.html";
    }

    @Override
    public String sdkKefuControllerUrl() {
        return "https://support-chat.example/controller/jump/index.php?action=yssdk_jump";
    }

    @Override
    public String checkIsNeedCdKeyUrl() {
        return HOSTS + "index.php?c=api-check&a=active_key_status";
    }

    @Override
    public String checkCdKeyUrl() {
        return HOSTS + "index.php?c=api-check&a=check_active_key";
    }

    @Override
    public String sdkRealnameUrl() {
        return SDK_H5_URL + "/sdk_realname.html";
    }

    @Override
    public String dateReportKey() {
        return "YOUR_DATA_REPORT_KEY";
    }

    @Override
    public String dataReportPreEnterGameServerUrl() {
        // The four data-report endpoints share one host and path prefix and differ only in the
        // last segment.
        return "https://push-api.example/api/v1/h5/enter_game";
    }

    @Override
    public String dataReportEnterGameServerUrl() {
        return "https://push-api.example/api/v1/h5/enter_game_server";
    }

    @Override
    public String dataReportCreateRoleUrl() {
        return "https://push-api.example/api/v1/h5/create_role";
    }

    @Override
    public String dataReportEnterGameUrl() {
        return "https://push-api.example/api/v1/h5/enter_game_after";
    }

    @Override
    public String initUrl() {
        return "https://game-api.example/index.php?c=app-pakageinfo";
    }

    @Override
    public String antiAddictionPushUrl() {
        // This and realnameAuthUrl are HOSTS endpoints, unlike the push URLs below, which are
        // literals on another host.
        return HOSTS + "index.php?c=api-push&a=send";
    }

    @Override
    public String realnameAuthUrl() {
        return HOSTS + "index.php?c=user-userinfo&a=act_real_name";
    }


    @Override
    public String pushReportDeviceTokenUrl() {
        return "https://game-api.example/?c=app-messagepush&a=userpush";
    }

    @Override
    public String pushHeartBeatUrl() {
        return "https://game-api.example/?c=app-messagepush&a=heartbeat";
    }

    @Override
    public String webVouchersShareUrl() {
        return "https://www.portal.example/sdk/share.html";

    }

    @Override
    public String vouchersCountUrl() {
        return "https://pay-api.example/api.php?c=rebate&a=list";
    }

    @Override
    public String floatClickEventReportUrl() {
        // The id is fixed inside the query string.
        return "https://clickdata.example/ps.gif?id=17";
    }

    @Override
    public String mockMediaDataReportConfigUrl() {
        return "https://plato-api.example/api/v1/callback/joint-debugging/device/check";
    }

    @Override
    public String mockMediaDataReportUrl() {
        // The apikey is already in the query, so extra parameters must be appended with "&".
        return "https://datain-debug.example/api/v1/gn/external/sdk/client_debug_data?apikey=YOUR_API_KEY";
    }

    @Override
    public String getBindSecurePhoneSmsCodeUrl() {
        return HOSTS + "index.php?c=user-protect&a=get_phone_code";
    }

    @Override
    public String bindSecurePhoneUrl() {
        return HOSTS + "index.php?c=user-protect&a=act_set_phone";
    }

    @Override
    public String requestRegisterInfoUrl() {
        return "https://outer-api.example/api/v1/android_sdk/regup";
    }
    @Override
    public String helpUrl(HelpContentType type) {
        // The base already holds query parameters, so each tag is appended with "&". For example,
        // FACE_RECOGNITION yields the base followed by "&view_tag=0".
        String url = "https://h5-web.example/sdk_agreement.html?from_sdk=1&game_id=21";
        // A switch on a null enum throws NullPointerException, so type must not be null.
        switch (type) {
            case RISK_CONTROL_FACE_RECOGNITION:
                url = url + "&view_tag=1";
                break;
            case RISK_CONTROL_REAL_NAME:
                url = url + "&view_tag=2";
                break;
            case FACE_RECOGNITION:
                url = url + "&view_tag=0";
                break;
            // Any other type returns the base without a view_tag parameter.
            default:
                break;
        }
        return url;
    }

    @Override
    public String getBindAccountGiftStateUrl() {
        // The whole query is fixed in the literal, and nothing is appended by this method.
        return "https://event-api.example/?c=api&a=gift_status&alias_info=tplhd_g1024_260625165516&f=d202606/tplhd_g1024_260625165516";
    }

    @Override
    public String bindAccountUrl() {
        return SDK_H5_URL + "/sdk_bind.html";
    }
}
