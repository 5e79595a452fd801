/*
 * Holds the shared values of the face recognition flow: intent extra keys, recognition type
 * strings, the result codes the result page returns through setResult, and the status and code
 * values of the recognition service. The RECOGNITION_SDK_RESULT values reuse numbers such as 1000,
 * 1001 and 1003, which also serve as the request code and page result codes, so each set should be
 * compared only within its own context.
 */
package com.cynono.face.recognition.data;

/**
 * Interface fields are implicitly public static final, so these are compile-time constants that
 * callers import statically.
 */
public interface IConstants {

    /**
     * 人脸识别的请求 Code
     */
    int RECOGNITION_REQUEST_CODE = 1000;

    /**
     * 人脸识别类型（抽检）
     */
    String RECOGNITION_TYPE_INSPECTION = "0";

    /**
     * 人脸识别类型（防沉迷）
     */
    String RECOGNITION_TYPE_ANTI_BRUSH = "1";

    /**
     * 人脸识别类型（风控）
     */
    String RECOGNITION_TYPE_RISK_CONTROL = "2";

    /**
     * 人脸识别结果 Key
     */
    String RECOGNITION_TYPE_KEY = "RECOGNITION_TYPE_KEY";
    /**
     * Key names for further intent extras; the result page reads only the type, code and message
     * keys.
     */
    String USER_NAME_KEY = "USER_NAME_KEY";
    String USER_ID_CARD_KEY = "USER_ID_CARD_KEY";
    String USER_ACCOUNT_KEY = "USER_ACCOUNT_KEY";
    String ORDER_ID_KEY = "ORDER_ID_KEY";
    /**
     * Carries an int code that the result page reads with a default of -1, the same value as
     * RECOGNITION_RESULT_CODE_NETWORK_ERROR.
     */
    String RESULT_KEY_CODE = "RESULT_KEY_CODE";
    String RESULT_KEY_MESSAGE = "RESULT_KEY_MESSAGE";

    /**
     * 用户触发网络异常
     */
    int RECOGNITION_RESULT_CODE_NETWORK_ERROR = -1;

    /**
     * 用户触发人脸识别提示失败
     */
    int RECOGNITION_RESULT_CODE_FAIL = 101;

    /**
     * 代表人脸识别成功
     */
    String RECOGNITION_RESULT_STATUS_SUCCESS = "1";

    /**
     * 代表人脸识别失败
     */
    String RECOGNITION_RESULT_STATUS_FAIL = "0";

    /**
     * 人脸识别结果码，代表成功
     */
    int RECOGNITION_RESULT_CODE_SUCCESS = 1;

    /**
     * 人脸识别阿里初始化失败
     */
    int RECOGNITION_RESULT_CODE_ALI_INIT_FAIL = 104;

    /**
     * 获取阿里串 aliCertifyId 失败
     */
    int RECOGNITION_RESULT_CODE_ALI_RESULT_FAIL = 105;

    /**
     * 人脸识别必传项缺失
     */
    int RECOGNITION_RESULT_CODE_PARAM_LOSS = 102;

    /**
     * 人脸识别用户信息缺失
     */
    int RECOGNITION_RESULT_CODE_USER_INFO_ERROR = 103;

    /**
     * 人脸识别界面重新认证按钮
     */
    int RECOGNITION_RESULT_CODE_RETRY = 1001;

    /**
     * 人脸识别界面选择返回游戏
     */
    int RECOGNITION_RESULT_CODE_BACK_GAME = 1002;

    /**
     * 人脸识别界面选择退出登录
     */
    int RECOGNITION_RESULT_CODE_EXIT_ACCOUNT = 1003;

    /**
     * Extra names for recognition events, kept as plain lowercase strings apart from the intent
     * keys above.
     */
    String RECOGNITION_EVENT_EXTRA_RECOGNITION_TYPE = "recognition_type";
    String RECOGNITION_EVENT_EXTRA_CERTIFY_ID = "certifyId";
    String RECOGNITION_EVENT_EXTRA_CODE = "code";
    String RECOGNITION_EVENT_EXTRA_MSG = "msg";

    /**
     * 人脸识别结果码，1000 代表认证成功
     */
    int RECOGNITION_SDK_RESULT_SUCCESS = 1000;

    /**
     * 人脸识别结果码，1001 代表SDK系统错误
     */
    int RECOGNITION_SDK_RESULT_SYSTEM_ERROR = 1001;

    /**
     * 人脸识别结果码，2002 代表网络异常，链接超时
     */
    int RECOGNITION_SDK_RESULT_NETWORK_ERROR = 2002;

    /**
     * 人脸识别结果码，2003 代表客户端错误，手机时间错误
     */
    int RECOGNITION_SDK_RESULT_CLIENT_TIME_ERROR = 2003;

    /**
     * 人脸识别结果码，1003 代表人脸识别过程中出现错误，如切后台、开启分屏等
     */
    int RECOGNITION_SDK_RESULT_VERIFY_INTERRUPT = 1003;

    /**
     * 人脸识别结果码，2006 代表认证失败
     */
    int RECOGNITION_SDK_RESULT_FAILED = 2006;

}
