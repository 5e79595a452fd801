/*
 * Declares the server endpoints the SDK calls, with one String-returning method per endpoint, so
 * one implementation supplies the whole URL set. Apart from URLs it also returns two key strings,
 * dateReportKey and secretKey, and helpUrl varies its result by HelpContentType. The Douyin
 * reporter in this package gets its event endpoint through
 * UrlManager.getPlatformUrl().douyinEventReportUrl().
 */
package com.lanrato.h5gamessdk.module;

import com.lanrato.h5gamessdk.model.HelpContentType;

public interface PlatformUrl {
    String initUrl();

    String registerUrl();

    String loginUrl();

    String guestUrl();

    String autoLoginUrl();

    String forgetPwdUrl();

    String sdkCreateOrderUrl();

    String checkCdKeyUrl();

    String checkIsNeedCdKeyUrl();

    String getAutoSetAccountUrl();

    String realnameAuthUrl();

    String accountCancelUrl();

    String fxWechatAccountCancelCheckUrl();

    @Deprecated
    String sdkRealnameUrl();

    @Deprecated
    String pushReportDeviceTokenUrl();

    @Deprecated
    String pushHeartBeatUrl();

    String sdkKefuControllerUrl();

    @Deprecated
    String webVouchersShareUrl();

    String vouchersCountUrl();

    @Deprecated
    String thirdPartLoginUrl();

    String fxWechatLoginUrl();

    String phoneLoginUrl();

    String phoneShanyanLoginUrl();

    String getSmsCodeUrl();

    String sdkHelperUrl();

    String sdkHelperUrlPort();

    String checkSmsCodeUrl();

    String userAgreementUrl();

    String sdkPayResultUrl();

    String sdkPayH5ResultUrl();

    String sdkPayAppUrl();

    String requestRegisterInfoUrl();

    String bindAccountUrl();

    String firstReportUrlV2();

    /**
     * Unlike its neighbours, this and secretKey return key strings rather than endpoint addresses.
     */
    String dateReportKey();

    String secretKey();

    String dataReportEnterGameUrl();

    String dataReportPreEnterGameServerUrl();

    String dataReportEnterGameServerUrl();

    String dataReportCreateRoleUrl();

    String getBindAccountGiftStateUrl();

    String getBindSecurePhoneSmsCodeUrl();

    String bindSecurePhoneUrl();

    /**
     * This is the only method that takes an argument: one help address for each HelpContentType.
     */
    String helpUrl(HelpContentType type);

    String antiAddictionPushUrl();

    String registrationGuideHelpUrl();

    String sdkPayUrl();

    String douyinLoginUrl();

    /**
     * DouyinMiniGameAppReporter.reportEventToDB posts its signed event records to this endpoint.
     */
    String douyinEventReportUrl();

    String mockMediaDataReportUrl();

    String mockMediaDataReportConfigUrl();

    String floatClickEventReportUrl();
}
