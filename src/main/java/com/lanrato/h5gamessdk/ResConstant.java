/*
 * String constants naming the resources the SDK uses for layouts, styles, messages and images,
 * grouped by screen or feature. GameSDKApplication passes this class itself to SDKAppManager.init
 * at start-up.
 */
package com.lanrato.h5gamessdk;

/**
 * Every value is a plain string, so nothing at compile time checks it against an existing
 * resource. A misspelled or renamed resource only shows up where the name is used.
 */
public class ResConstant {

    /** layout**/
    public static final String SDK_DIALOG_WEBVIEW = "sq_h5_sdk_dialog_webview";

    /**
     * Most values carry the sq_h5_sdk_ prefix, but the floating-window group below uses sq_sdk_. A
     * rename must keep each group's own prefix.
     */
    public static final String SDK_COUNT_DOWN_LAYOUT = "sq_h5_sdk_count_down_layout";
    public static final String SDK_MAIN_ACTIVITY_LAYOUT = "sq_h5_sdk_main_activity_layout";
    public static final String SDK_WEBVIEW_LAYOUT = "sq_h5_sdk_webview_layout";
    public static final String SDK_TOAST_LAYOUT = "sq_h5_sdk_toast_layout";
    public static final String SDK_SPLASH_LAYOUT = "sq_h5_sdk_splash_layout";

    public static final String SDK_WEBVIEW = "sq_h5_sdk_webview";
    public static final String SDK_DIALOG_STYLE = "sq_h5_sdk_dialog_style";
    public static final String SDK_DIALOG_STYLE_NOBG = "sq_h5_sdk_dialog_style_nobg";
    public static final String SDK_FULLSCREEN_DIALOG_STYLE = "sq_h5_sdk_fullscreen_dialog_style";
    public static final String SDK_PROGRESS_DIALOG_STYLE = "sq_h5_sdk_progress_dialog_style";

    /**
     * Dialogs for the anti-addiction, real-name, update, notice and save-account flows. The bs
     * variants are separate resources beside the plain ones.
     */
    public static final String SDK_DIALOG_ANTI_ADDICTION = "sq_h5_sdk_dialog_anti_addiction";
    public static final String SDK_DIALOG_BS_REALNAME = "sq_h5_sdk_dialog_bs_realname";
    public static final String SDK_BS_ANTI_ADDICTION = "sq_h5_sdk_bs_anti_addcition";//防沉迷弹框（纯文字弹框）
    public static final String SDK_DIALOG_UPDATE = "sq_h5_sdk_dialog_update";
    public static final String SDK_DIALOG_NOTICE = "sq_h5_sdk_dialog_notice";
    public static final String SDK_DIALOG_REALNAME = "sq_h5_sdk_dialog_realname";
    public static final String SDK_DIALOG_SAVE_ACCOUNT = "sq_h5_sdk_dialog_save_account";
    public static final String SDK_DIALOG_SENSOR_FLOAT_CONFORM = "sq_h5_sdk_dialog_sensor_float_conform";

    /**
     * Left and right variants come in pairs for the menu layout, the menu image and the edge
     * block, so code picking a side needs both names present.
     */
    public static final String SDK_FLOAT_LAYOUT_MENU = "sq_sdk_float_layout_menu";
    public static final String SDK_FLOAT_LAYOUT_SMALL = "sq_sdk_float_layout_small";
    public static final String SDK_FLOAT_LAYOUT_MENU_LOGO_LEFT = "sq_sdk_float_layout_menu_logo_left";
    public static final String SDK_FLOAT_LAYOUT_MENU_LOGO_RIGHT = "sq_sdk_float_layout_menu_logo_right";

    public static final String SDK_FLOAT_IMG_MENU_LOGO_RIGHT  = "sq_sdk_float_img_menu_logo_right";
    public static final String SDK_FLOAT_IMG_MENU_LOGO_LEFT  = "sq_sdk_float_img_menu_logo_left";
    public static final String SDK_FLOAT_IMG_SMALL_LOGO  = "sq_sdk_float_img_small_logo";

    public static final String SDK_FLOAT_LEFT_BLOCK = "sq_sdk_float_left_block";
    public static final String SDK_FLOAT_RIGHT_BLOCK = "sq_sdk_float_right_block";

    public static final String SDK_FLOAT_LAYOUT_KEFU_CENTER = "sq_sdk_float_layout_kefu_center";
    public static final String SDK_FLOAT_LAYOUT_GIFT_CENTER = "sq_sdk_float_layout_gift_center";
    public static final String SDK_FLOAT_LAYOUT_LOGOUT = "sq_sdk_float_layout_logout";
    public static final String SDK_FLOAT_LAYOUT_USER_CENTER = "sq_sdk_float_layout_user_center";

    public static final String SDK_DIALOG_GIFT_TIPS_AUTH = "sq_h5_sdk_dialog_gift_tips_auth";
    public static final String SDK_DIALOG_CDKEY = "sq_h5_sdk_dialog_cdkey";

    /**
     * 图片裁剪页面
     */
    public static final String SDK_LAYOUT_IMAGE_SELECT = "sq_h5_sdk_layout_image_select";


    /**登录注册框****/
    public static final String SDK_ITEM_ACCOUNT_LIST = "sq_h5_sdk_item_account_list";
    /**
     * These constants end in LAYOUT_NAME instead of starting with SDK_, but their values follow
     * the same sq_h5_sdk_ pattern.
     */
    public static final String WECHAT_LOGIN_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_wechat_login_fragment_layout";
    public static final String REGISTRATION_GUIDE_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_registration_guide_fragment_layout";
    public static final String ACCOUNT_LOGIN_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_account_login_fragment_layout";
    public static final String RAPID_REGISTRATION_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_rapid_registration_fragment_layout";
    public static final String PHONE_LOGIN_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_phone_login_fragment_layout";
    public static final String SDK_NORMAL_LOGIN = "sq_h5_sdk_normal_login";
    public static final String SDK_NORMAL_REGISTER = "sq_h5_sdk_normal_register";

    /**
     * 抖音登录
     */
    public static final String DOUYIN_LOGIN_FRAGMENT_LAYOUT_NAME = "sq_h5_sdk_douyin_login_fragment_layout";


    /**
     * These values name resources, not colour codes.
     */
    public static final String SDK_ORANGE = "sq_h5_sdk_orange";
    public static final String SDK_BLACK = "sq_h5_sdk_black";

    /**
     * 登录注册
     */
    public static final String SDK_TEST_ACTIVITY = "activity_test";

    /**
     * Login-flow labels and messages; empty account, password, code and phone each map to a
     * separate string.
     */
    public static final String SDK_LOGIN = "sq_h5_sdk_login";
    public static final String SDK_REGISTER = "sq_h5_sdk_register";
    public static final String SDK_ACCOUNT_EMPTY = "sq_h5_sdk_account_empty";
    public static final String SDK_PWD_EMPTY = "sq_h5_sdk_pwd_empty";
    public static final String SDK_ACCOUNT_PWD_FORMAT_INCORRECT = "sq_h5_sdk_account_pwd_format_incorrect";

    public static final String SDK_CODE_EMPTY = "sq_h5_sdk_code_empty";
    public static final String SDK_PHONE_EMPTY = "sq_h5_sdk_phone_empty";
    public static final String SDK_PHONE_ERROR = "sq_h5_sdk_phone_error";
    public static final String SDK_GET_VERIFY_CODE = "sq_h5_sdk_get_verify_code";
    public static final String SDK_GET_VERIFY_CODE_SUCCESS = "sq_h5_sdk_get_verify_code_success";

    /**
     * Verify-code failures are split between checking and fetching, so each path has its own
     * entry.
     */
    public static final String SDK_CHECK_VERIFY_CODE_FAIL = "sq_h5_sdk_check_verify_code_fail";
    public static final String SDK_GET_VERIFY_CODE_FAIL = "sq_h5_sdk_get_verify_code_fail";

    /**
     * Outcome messages for login and register; register has a failure entry but no success entry.
     */
    public static final String SDK_LOGIN_SUCCESS = "sq_h5_sdk_login_success";
    public static final String SDK_LOGIN_FAIL = "sq_h5_sdk_login_fail";
    public static final String SDK_REGISTER_FAIL = "sq_h5_sdk_register_fail";

    public static final String SDK_NOT_READ_USER_AGREEMENT = "sq_h5_sdk_not_read_user_agreement";
    public static final String SDK_NOT_LOGIN = "sq_h5_sdk_not_login";


    public static final String SDK_REGISTER_SERVICE_TEXT = "sq_h5_sdk_register_service";

    public static final String TENCENT_VERIFY_ERROR = "sq_h5_sdk_anti_brush_verify_error";


    /**网络请求结果**/
    public static final String SDK_NETWORK_ERROR = "sq_h5_sdk_network_error";
    public static final String SDK_SPLASH_NOTICES = "sq_h5_sdk_splash_notices";
    public static final String SDK_SPLASH_MSGS = "sq_h5_sdk_splash_msgs";


    /**
     * The two face recognition failures differ only at the end of the value, result_fail versus
     * id_fail.
     */
    public static final String SDK_RECOGNITION_CERTIFY_RESULT_FAIL = "sq_h5_sdk_face_recognition_network_certify_result_fail";

    public static final String SDK_RECOGNITION_CERTIFY_ID_FAIL = "sq_h5_sdk_face_recognition_network_certify_id_fail";

    /**
     * A different resource from SDK_REGISTER_SERVICE_TEXT above: that one names
     * sq_h5_sdk_register_service, while this one adds _text.
     */
    public static final String sdk_register_service_text = "sq_h5_sdk_register_service_text";
}
