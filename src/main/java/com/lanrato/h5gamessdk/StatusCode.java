/*
 * Holds integer codes shared across the SDK. Callers compare callback and result values against
 * them. They fall into separate groups: plain success markers, negative SDK failures, codes in the
 * 1104xx range, an activity request/result pair and one registration error.
 */
package com.lanrato.h5gamessdk;

public final class StatusCode {

    /**
     * RETSUCC and SUCCESS are different values, so a check must use the one its source returns.
     */
    public static final int RETSUCC = 1;

    public static final int SUCCESS = 10000;

    /**
     * 网络错误
     */
    public static final int NETWORK_ERROR = -10001;

    /**
     * 初始化错误
     */
    public static final int INIT_FAIL = -10002;

    /**
     * 未登陆
     */
    public static final int NOT_LOGIN = -10003;

    /**
     * 登陆失败
     */
    public static final int LOGIN_FAIL = -10004;

    /**
     * 登出失败
     */
    public static final int LOGOUT_FAIL = -10005;


    /**
     * 支付失败
     */
    public static final int PAY_FAIL = -10006;

    /**
     * 决胜日游戏准入
     */
    public static final int ANTI_BRUSH_LAUNCH = 110403;

    /**
     * 脸部识别失败
     */
    public static final int FACE_RECOGNITION = 110402;
    /**
     * appid
     */
    public static final int ANTI_BRUSH_APP_ID_ERROR = 110404;

    /**
     * 身份识别失败
     */
    public static final int ANTI_BRUSH_IDENTIFY_FAIL = 110405;

    /**
     * 系统繁忙
     */
    public static final int ANTI_BRUSH_SYSTEM_CLOSE = 110406;

    /**
     * 活动result code
     */
    public static final int ACTIVITY_RESULT_CODE = 11234;

    /**
     * 活动request code
     */
    public static final int ACTIVITY_REQUEST_CODE = 23432;

    /**
     * 账号已注册的errorcode
     */
    public static final int ACCOUNT_HAS_BEEN_REGISTERED = 803;
}
