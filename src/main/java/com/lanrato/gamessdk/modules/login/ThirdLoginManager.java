/*
 * Wraps a one-key phone-number login SDK behind a lazily created singleton and reports every stage
 * to a single ThirdLoginCallBack. The setters come first. init() then reads the app id and key
 * from the game.cfg assets properties, starts the SDK and, once it reports success, pre-fetches
 * the phone number. login() runs only when isSupport() sees the enabled, inited and prelogined
 * flags all true. It builds the authorization dialog's UI config from named resources and the
 * stored logo, other-login-way and agreement-URL settings, then opens the page and routes SDK
 * results to the callback. The shared isHandleLoginCallBack flag lets at most one terminal login
 * result through per login() call.
 */
package com.lanrato.gamessdk.modules.login;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.LoginActivityStatusListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.branefen.baselibs.network.DataCallback;
import com.branefen.baselibs.network.DoRequestUtils;
import com.branefen.baselibs.network.model.RequestModel;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;
import com.branefen.baselibs.utils.ScreenUtils;
import com.branefen.baselibs.utils.ViewUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

/**
 * @Description 外登页
 */
public class ThirdLoginManager {
    private static final String TAG = "ThirdLoginManager";
    /**
     * Created on the first getInstance() call and then reused, so every caller shares the flags,
     * URLs and callback below.
     */
    private static ThirdLoginManager instance;
    public static boolean isShanYanLoginViewShowing = false;
    private static final String KEY_SHANYAN_APPID = "SHANYAN_APPID";
    private static final String KEY_SHANYAN_APPKEY = "SHANYAN_APPKEY";
    /**
     * Static and filled by init(); if reading the config throws, the value from any earlier init()
     * call (initially empty) is kept and then checked.
     */
    private static String APP_ID = "";
    private static String APP_KEY = "";
    public final static int CODE_LOGIN_FAIL = -1;

    /**
     * Compared against codes returned by the SDK listeners; the SDK's login-cancel code is 1011,
     * equal to CODE_LOGIN_CANCEL, and it is matched by literal in login().
     */
    public final static int CODE_LOGIN_SUCCESS = 1000;
    public final static int CODE_LOGIN_OPERATOR_CHANNEL_CLOSED = 1001;
    public final static int CODE_LOGIN_CANCEL = 1011;
    public final static int CODE_LOGIN_OTHER_WAY = 1013;
    public final static int CODE_LOGIN_USER_DISABLED = 1032;
    public final static int CODE_LOGIN_FAIL_OFTEN = 1031;
    /**
     * init() uses 1022 as the success code both for SDK initialization and for the phone-number
     * pre-fetch.
     */
    public final static int CODE_INIT_SUCCESS = 1022;
    public final static int CODE_GET_PHONE_INFO_FAIL = 1023;

    public static final String CODE_SHANYAN_GET_NUMBER_FAILURE = "20001";
    public static final String CODE_SHANYAN_LOGIN_SWITCH = "20002";
    public static final String CONFIG_GAME_NAME = "game.cfg";
    @Deprecated
    public static final String KEY_IS_SHANYAN_LOGIN_SUCCESSED = "key_is_shanyan_login_successed";
    @Deprecated
    public static final String SP_FILE_LOGIN_STATE = "sdk_sq_sp_login_state";

    public static final String NAME_EVENT_CLICK_BACK = "select_login_return";
    public static final String NAME_EVENT_CLICK_LOGIN = "phone_number_login";
    public static final String NAME_EVENT_CLICK_OTHER_LOGINWAY = "other_login";

    public static final String URL_THIRDLOGIN_EVENT = "http://datain.analytics.example/api/v1/gn/sqw/platform/commom_event_collect?apikey=YOUR_API_KEY";

    /**
     * Optional and read at each event; every call site checks it for null, so a missing callback
     * only silences the notifications.
     */
    private ThirdLoginCallBack mThirdLoginCallBacK;

    /**
     * Read by getDialogUiConfig() to choose the taller dialog size and background and to add the
     * inflated other-login-way layout.
     */
    private boolean hasOtherLoginWay;
    /**
     * Set only from the SDK init result; prelogined is set only from the pre-fetch result, and
     * both feed isSupport().
     */
    private boolean inited;
    private boolean prelogined;
    private boolean enabled;
    /**
     * Reset to false by login() before the page opens; the first handler that reports cancel,
     * success or failure sets it, which blocks later terminal callbacks for that login.
     */
    private boolean isHandleLoginCallBack = false;
    private boolean isShowLogo = false;

    private String userAgreementUrl = "";
    private String privateAgreementUrl = "";
    /**
     * Updated from the SDK action listener as the user toggles the agreement checkbox, and reset
     * to false at the start of each login().
     */
    private boolean isAgreementAgreed = false;

    /**
     * Lazy singleton; synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static ThirdLoginManager getInstance() {
        if (instance == null) {
            instance = new ThirdLoginManager();
        }
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * All three must hold. For example, SDK init succeeds but the pre-fetch fails: prelogined
     * stays false, so this returns false and login() reports onLoginUnsupported().
     */
    public boolean isSupport() {
        return enabled && inited && prelogined;
    }

    /**
     * Below API 28 it returns at once. Otherwise it uses reflection to set the
     * mHiddenApiWarningShown field on the current ActivityThread to true, and any reflective
     * exception is swallowed.
     */
    private void disableAPIDialog() {
        if (Build.VERSION.SDK_INT < 28) return;
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
        }
    }

    public void setHasOtherLoginWay(boolean hasOtherLoginWay) {
        this.hasOtherLoginWay = hasOtherLoginWay;
    }

    /**
     * 初始化并预取号
     */
    public void init(Context context) {
        // init() never sets enabled to true; the caller must call setEnabled(true) for isSupport()
        // to pass. Set the callback first, or onInitStart and the later events are not delivered.
        wlog("shanyan sdk start init");
        disableAPIDialog();

        try {
            // Both keys default to empty, so a missing entry leads to the early return below
            // rather than an SDK call.
            Properties props = SDKUtil.readPropertites(context, CONFIG_GAME_NAME);
            APP_ID = props.getProperty(KEY_SHANYAN_APPID, "");
            APP_KEY = props.getProperty(KEY_SHANYAN_APPKEY, "");
            // The key is masked as *** in the log whenever it is non-empty.
            wlog("parse \nAPP_ID:" + APP_ID + ",\nAPP_KEY:" + (TextUtils.isEmpty(APP_KEY) ? "" : "***") + "\n");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.printErrorLog(TAG, "init(), parse config error!");
        }

        // Both values must be present, even though only APP_ID is passed to the SDK. If either is
        // missing, login is disabled and no init events after this log are sent.
        if (TextUtils.isEmpty(APP_ID) || TextUtils.isEmpty(APP_KEY)) {
            Logger.printErrorLog(TAG, " [APP_ID] or [APP_KEY] is null, shanyan login be ignore!");
            setEnabled(false);
            return;
        }

        // onInitStart is sent only after the config check has passed.
        if (null != mThirdLoginCallBacK) {
            mThirdLoginCallBacK.onInitStart();
        }

        /**
         * 初始化，需要监听初始化接口结果，初始化成功后才可以拉起授权页
         */
        OneKeyLoginManager.getInstance().init(context.getApplicationContext(), APP_ID, new InitListener() {
            @Override
            public void getInitStatus(int code, String result) {
                // Runs when the SDK reports its init result. Only code 1022 counts as success;
                // success then chains straight into the pre-fetch, so prelogined can only become
                // true after inited has become true.
                wlog("shanyan [getInitStatus()] result,code:" + code + ",msg:" + result);
                if (code == CODE_INIT_SUCCESS) {
                    wlog("shanyan init success");
                    inited = true;
                    if (null != mThirdLoginCallBacK) {
                        mThirdLoginCallBacK.onInitSuccess();
                    }

                    if (null != mThirdLoginCallBacK) {
                        mThirdLoginCallBacK.onPreloginStart();
                    }
                    //SDK初始化成功后，进行预取号
                    OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                        // Pre-fetch result: code 1022 marks the phone-number login as available.
                        // Any other code clears prelogined, so one failed pre-fetch disables login
                        // until init() runs again.
                        @Override
                        public void getPhoneInfoStatus(int code, String result) {
                            wlog("shanyan [getPhoneInfoStatus()] result,code:" + code + ",msg:" + result);
                            if (code == CODE_INIT_SUCCESS) {//如果预取号失败，则本机号码校验登录方式不可用
                                wlog("shanyan pre getcode  success");
                                prelogined = true;
                                if (null != mThirdLoginCallBacK) {
                                    mThirdLoginCallBacK.onPreloginSuccess();
                                }
                            } else {
                                wlog("shanyan pre getcode  fail!");
                                prelogined = false;
                                if (null != mThirdLoginCallBacK) {
                                    mThirdLoginCallBacK.onPreloginFailure(code, result);
                                }
                            }
                        }
                    });
                } else {
                    // A failed init clears inited. A later init() call can set it again.
                    wlog("shanyan init fail!");
                    inited = false;
                    if (null != mThirdLoginCallBacK) {
                        mThirdLoginCallBacK.onInitFailure(code, result);
                    }
                }
            }
        });
    }

    /**
     * Read each time the dialog config is built. It controls whether the logo is hidden and which
     * tpltype value goes into the default agreement URL.
     */
    public void setIsShowLogo(boolean isShowLogo) {
        this.isShowLogo = isShowLogo;
    }

    /**
     * A null or empty argument leaves the previous URL in place. Otherwise "&closeflag=0" is
     * appended unless the text already contains "closeflag=": for example, a URL ending in "?a=1"
     * becomes one ending in "?a=1&closeflag=0".
     */
    public void setUserAgreementUrl(String userAgreementUrl) {
        if (TextUtils.isEmpty(userAgreementUrl)) {
            return;
        }

        this.userAgreementUrl = userAgreementUrl + (userAgreementUrl.contains("closeflag=") ? "" : "&closeflag=0");
        Log.i("GameSDK", "闪验协议：" + this.userAgreementUrl);
    }

    /**
     * Same rule as setUserAgreementUrl: empty input is ignored, and "&closeflag=0" is appended
     * only when "closeflag=" is absent.
     */
    public void setPirvateAgreementUrl(String privateAgreementUrl) {
        if (TextUtils.isEmpty(privateAgreementUrl)) {
            return;
        }

        this.privateAgreementUrl = privateAgreementUrl + (privateAgreementUrl.contains("closeflag=") ? "" : "&closeflag=0");
        Log.i("GameSDK", "闪验协议：" + this.privateAgreementUrl);
    }

    public boolean isAgreementAgreed() {
        return isAgreementAgreed;
    }

    /**
     * Called from login() before openLoginAuth. It registers the checkbox listener, installs a
     * freshly built UI config and hooks the auth activity's creation, so the settings stored at
     * that moment decide the look of the page.
     */
    private void initAuthView(final Context context, boolean isShowBackView) {

        OneKeyLoginManager.getInstance().setActionListener(new ActionListener() {

            @Override
            public void ActionListner(int action, int result, String msg) {
                /*
                 * 协议勾选状态发生变化时会调用此actionlistener,action为2即可判定业务的协议勾选框状态
                 * */
                if (action == 2) {
                    // According to the comment above, action 2 reports the agreement checkbox;
                    // result 1 means checked and any other value means unchecked.
                    isAgreementAgreed = result == 1;
                }
            }
        });

        // The same config object is passed as both arguments of setAuthThemeConfig.
        ShanYanUIConfig uiConfig = getDialogUiConfig(context, isShowBackView);
        /*设置授权页默认界面*/
        OneKeyLoginManager.getInstance().setAuthThemeConfig(uiConfig, uiConfig);

        /**
         * 设置授权页activity生命周期监听
         */
        OneKeyLoginManager.getInstance().setLoginActivityStatusListener(new LoginActivityStatusListener() {
            @Override
            public void onActivityCreated(Activity activity) {
                // Clearing FLAG_DIM_BEHIND and making the window background transparent lets the
                // screen behind stay visible around the dialog-style page.
                if (activity == null) {
                    return;
                }
                Window window = activity.getWindow();
                if (null != window) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }

                //适配多行显示的代码
                TextView shanyanViewPrivacyText = activity.findViewById(ResourceMan.getResourceId(activity, "shanyan_view_privacy_text"));
                // Looks up the SDK's privacy text view by resource name; if it is not found, this
                // layout step is skipped.
                if (shanyanViewPrivacyText != null) {
                    shanyanViewPrivacyText.setGravity(Gravity.CENTER_VERTICAL);
                    // Sets the line pitch to 18dp with a minimum height of two lines. For example,
                    // on a density-3 screen actualGap is 54px and the minimum height is 108px; if
                    // the font metrics give 40px, 14px of extra spacing is added.
                    int actualGap = ThirdLoginManager.dp2px(context, 18);
                    shanyanViewPrivacyText.setMinHeight(actualGap * 2);
                    int paintHeight = (int) shanyanViewPrivacyText.getPaint().getFontMetricsInt(null);
                    if (actualGap != paintHeight) {
                        shanyanViewPrivacyText.setLineSpacing(actualGap - paintHeight, 1.0f);
                    }
                    // Removing font padding and view padding keeps the computed spacing as the
                    // only vertical spacing.
                    shanyanViewPrivacyText.setIncludeFontPadding(false);
                    shanyanViewPrivacyText.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
    }

    /**
     * Turns resource dimensions into the units the builder takes. getDimension returns pixels, so
     * sizes are divided by density to get dp and text sizes by scaledDensity to get sp; the int
     * cast truncates. For example, a 300dp width on a density-2.0 screen reads as 600px, and 600 /
     * 2.0 gives 300. All resources are looked up by name through ResourceMan.
     */
    public ShanYanUIConfig getDialogUiConfig(final Context context, boolean isShowBackView) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();


        int authWidth = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_dialog_width")) / dm.density);
        int authHeight = 0;
        Drawable authContentBg = null;
        // The "max" height and background are used only when the other-login-way layout is added
        // below, so the dialog has room for it.
        if (hasOtherLoginWay) {
            authHeight = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_dialog_max_height")) / dm.density);
            authContentBg = getDrawable(context, "sq_h5_sdk_dialog_default_max_bg");
        } else {
            authHeight = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_dialog_height")) / dm.density);
            authContentBg = getDrawable(context, "sq_h5_sdk_dialog_default_bg");
        }

        //app logo设置
        int appLogoOffsetY = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_toolbar_padding_top")) / dm.density)
                + (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_toolbar_logo_padding_top")) / dm.density);
        // The logo's vertical offset is the sum of two toolbar paddings, each converted to dp and
        // truncated on its own before they are added.
        Drawable appLogoImgPath = getDrawable(context, "sq_h5_sdk_default_logo");
        int appLogoW = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_dialog_logo_width")) / dm.density);
        int appLogoH = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_dialog_logo_height")) / dm.density);

        //手机号码设置
        int phoneNumColor = resources.getColor(ResourceMan.getColorId(context, "sq_h5_sdk_one_key_phone_text_color"));
        int phoneNumSizeSp = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_one_key_phone_text_size")) / dm.scaledDensity);

        //slogan设置
        int sloganColor = resources.getColor(ResourceMan.getColorId(context, "sq_h5_sdk_one_key_slogan_text_color"));
        int sloganTextSizeSp = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_one_key_slogan_text_size")) / dm.scaledDensity);

        //登录按钮设置
        String clickBtnText = resources.getString(ResourceMan.getStringId(context, "sq_h5_sdk_one_key_login_btn_text"));
        int clickBtnW = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_one_key_login_btn_width")) / dm.density);
        int clickBtnH = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_one_key_login_btn_height")) / dm.density);
        int clickBtnTextSizeSp = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_one_key_login_text_size")) / dm.scaledDensity);
        int clickBtnTxtColor = resources.getColor(ResourceMan.getColorId(context, "sq_h5_sdk_long_btn_text_color"));
        Drawable clickBtnBg = getDrawable(context, "sq_h5_sdk_long_btn_bg");


        TextView otherLoginWayBtn = null;
        String otherLoginButtonText = resources.getString(ResourceMan.getStringId(context, "sq_h5_sdk_one_key_other_login_way_btn_text"));
        // This size stays in pixels and is applied with COMPLEX_UNIT_PX, unlike the sp sizes
        // handed to the builder.
        float otherLoginButtonTextSize = resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_one_key_other_login_way_text_size"));
        int otherLoginButtonTextColor = resources.getColor(ResourceMan.getColorId(context, "sq_h5_sdk_one_key_other_login_wey_btn_text_color"));
        // The text button is added to the builder on every call, whatever hasOtherLoginWay is set
        // to. It is pinned near the top of the dialog, horizontally centred, and its top margin is
        // a fixed dp value.
        otherLoginWayBtn = new TextView(context);
        otherLoginWayBtn.setText(otherLoginButtonText);
        otherLoginWayBtn.setTextColor(otherLoginButtonTextColor);
        otherLoginWayBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherLoginButtonTextSize);
        int paddingX_otherLoginWayTxt = dp2px(context, 3);
        otherLoginWayBtn.setPadding(paddingX_otherLoginWayTxt, 0,
                paddingX_otherLoginWayTxt, 0);
        otherLoginWayBtn.setGravity(Gravity.CENTER);
        // The height comes from ViewUtils.dp2px while the padding and margin use the local dp2px
        // helper; both turn dp into pixels.
        RelativeLayout.LayoutParams otherLoginWayBtnLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewUtils.dp2px(context, 20));
        otherLoginWayBtnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        otherLoginWayBtnLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        otherLoginWayBtnLayoutParams.topMargin = ThirdLoginManager.this.dp2px(context, 217);
        otherLoginWayBtn.setLayoutParams(otherLoginWayBtnLayoutParams);


        String userAgreementTips = resources.getString(ResourceMan.getStringId(context, "sq_h5_sdk_user_agreement"));
        String agreementTips2 = resources.getString(ResourceMan.getStringId(context, "sq_h5_sdk_private_agreement"));

        // Used for either agreement link when no URL has been set; its tpltype is "1" when the
        // logo is shown and "3" otherwise.
        String defaultUrl = "https://h5.agreement-host.example/sdk_agreement.html?from=sdk&closeflag=0&tpltype=" + (isShowLogo ? "1" : "3");

        float privacyTextSize = resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_agreement_text_size"));
        int privacyNormalColor = resources.getColor(ResourceMan.getColorId(context, "sq_h5_sdk_agreement_text_color"));
        int privacyHighlightColor = resources.getColor(ResourceMan.getColorId(context, "sq_h5_sdk_agreement_text_highlight_color"));

        int checkedW = (int) (resources.getDimension(ResourceMan.getDimenId(context, "sq_h5_sdk_agreement_checkbox_size")) / dm.density);
        // setPrivacyText reads indexes 0 to 2 of this array, so the resource must hold at least
        // three strings.
        String[] agreementFormats = resources.getStringArray(ResourceMan.getArrayId(context, "sq_h5_sdk_one_key_user_agreement_fotmat"));
        String uncheckedTips = resources.getString(ResourceMan.getStringId(context, "sq_h5_sdk_agree_agreement_tips"));
        Drawable uncheckedImg = getDrawable(context, "sq_h5_sdk_agreenemt_checkbox_unchecked");
        Drawable checkedImg = getDrawable(context, "sq_h5_sdk_agreenemt_checkbox_checked");

        // Back presses are turned off, so closing the page goes through the custom back button,
        // the other-login-way link or a login result. The Y offsets are fixed values passed as
        // they stand, not read from resources.
        ShanYanUIConfig.Builder builder = new ShanYanUIConfig.Builder()
                //设置授权界面在点击返回按钮时是否响应返回事件
                .setBackPressedAvailable(false)
                //授权界面默认弹窗背景
                .setAuthBGImgPath(authContentBg)
                //弹框授权界面主题，参数为dialogTheme(true,width,height,相对于屏幕x偏移,相对于屏幕y偏移量,底部虚拟控件是否处于屏幕显示中呢)
                .setDialogTheme(true, authWidth, authHeight, 0, 0, false)
                //应用logo图片
                .setLogoImgPath(appLogoImgPath)
                //应用logo宽度
                .setLogoWidth(appLogoW)
                //应用logo高度
                .setLogoHeight(appLogoH)
                //应用logo在标题栏内偏移
                .setLogoOffsetY(appLogoOffsetY)
                //是否隐藏应用logo
                .setLogoHidden(!isShowLogo)
                //隐藏导航栏
                .setAuthNavHidden(true)
                //手机号字体颜色
                .setNumberColor(phoneNumColor)
                //手机号码偏移
                .setNumFieldOffsetY(78)
                //手机号字体大小
                .setNumberSize(phoneNumSizeSp)
                //设置手机号码字段是否加粗
                .setNumberBold(false)
                //设置slogan是否加粗
                .setSloganTextBold(false)
                //slogan字体颜色
                .setSloganTextColor(sloganColor)
                //slogan字体大小
                .setSloganTextSize(sloganTextSizeSp)
                //slogan偏移
                .setSloganOffsetY(107)
                //是否隐藏移动统一认证slogan
                .setSloganHidden(false)
                //登录按钮文字
                .setLogBtnText(clickBtnText)
                //登录按钮文字颜色
                .setLogBtnTextColor(clickBtnTxtColor)
                //登录按钮资源
                .setLogBtnImgPath(clickBtnBg)
                //登录按钮偏移
                .setLogBtnOffsetY(165)
                //登录按钮字体大小
                .setLogBtnTextSize(clickBtnTextSizeSp)
                //登录按钮宽度
                .setLogBtnWidth(clickBtnW
                )
                //登录按钮高度
                .setLogBtnHeight(clickBtnH)
                .addCustomView(otherLoginWayBtn, false, false, new ShanYanCustomInterface() {
                    // Notifies the callback first, then finishes the auth page 100 ms later by
                    // posting to the clicked view. This click does not touch
                    // isHandleLoginCallBack.
                    @Override
                    public void onClick(Context context, View view) {
                        if (null != mThirdLoginCallBacK) {
                            mThirdLoginCallBacK.onOtherLoginWay();
                        }
                        view.postDelayed(() -> ThirdLoginManager.this.finishAuthActivity(), 100);
                    }
                });

       /*
        自定义协议相关
         */
        ShanYanUIConfig.Builder builder2 = builder
                //授权页协议一名称、url
                .setAppPrivacyOne(userAgreementTips, TextUtils.isEmpty(userAgreementUrl) ? defaultUrl : userAgreementUrl)
                //授权页协议2名称、url
                .setAppPrivacyTwo(agreementTips2, TextUtils.isEmpty(privateAgreementUrl) ? defaultUrl : privateAgreementUrl)
                //授权页协议通用文字颜色（不包含协议名称颜色）、协议名称颜色
                .setAppPrivacyColor(privacyNormalColor, privacyHighlightColor)
                //协议y偏移
                .setPrivacyOffsetY(251)
                //复选框未选中时的图片
                .setUncheckedImgPath(uncheckedImg)
                //复选框选中时的图片
                .setCheckedImgPath(checkedImg)
                //协议名称书名号不隐藏
                .setPrivacySmhHidden(false)
                //隐私栏协议字体大小
                .setPrivacyTextSize((int) (privacyTextSize / dm.scaledDensity))
                //协议位置设置
                .setPrivacyOffsetGravityLeft(true).
                        //协议x坐标，单位dp
                        setPrivacyOffsetX(27).
                        //协议文字水平居中
                        setPrivacyGravityHorizontalCenter(true).
                        //运营商协议放在最后显示
                        setOperatorPrivacyAtLast(true)
                //隐私栏协议名称不加下划线
                .setPrivacyNameUnderline(false).setPrivacyText(agreementFormats[0], agreementFormats[1], agreementFormats[2], "", "")
                //设置复选框初始状态
                .setPrivacyState(false)
                //复选框不隐藏
                .setCheckBoxHidden(false)
                //复选框宽高
                .setCheckBoxWH(checkedW, checkedW)
                //复选框距左、上、右、bottom的margin
                .setCheckBoxMargin(0, 0, 5, 0)
                //复选框相对于协议栏的偏移
                .setcheckBoxOffsetXY(0, 0)
                //协议栏行间距
                .setPrivacyTextLineSpacing(0f, 1f)
                //未勾选协议时 toast文字
                .setPrivacyCustomToastText(uncheckedTips);


        // The custom back button is added only on request; its size and margins are in pixels from
        // getDimensionPixelSize.
        if (isShowBackView) {
            ImageButton imageView = new ImageButton(context);
            final int back_icon_size = resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_toolbar_back_btn_size"));
            final int paddingLeft = resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_toolbar_padding_left"));
            RelativeLayout.LayoutParams backBtnLP = new RelativeLayout.LayoutParams(back_icon_size, back_icon_size);
            backBtnLP.leftMargin = paddingLeft;
            backBtnLP.topMargin = resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_toolbar_padding_top"));
            imageView.setLayoutParams(backBtnLP);
            imageView.setBackgroundResource(ResourceMan.getDrawableId(context, "sq_h5_sdk_back_icon"));

            builder2.addCustomView(imageView, false, false, new ShanYanCustomInterface() {
                @Override
                public void onClick(Context context, View view) {
                    // The click reports cancel and closes the page only when a callback is set and
                    // no terminal result has been sent yet. Setting the flag first means any later
                    // SDK result for this login is dropped.
                    wlog("shanyan back button click!");
                    if (null != mThirdLoginCallBacK) {
                        if (!isHandleLoginCallBack) {
                            isHandleLoginCallBack = true;
                            mThirdLoginCallBacK.onLoginFailure(CODE_LOGIN_CANCEL, "取消登录。");
                            view.postDelayed(() -> ThirdLoginManager.this.finishAuthActivity(), 100);
                        }

                    }
                }
            });
        }
        // Inflated without a parent, so it gets explicit layout params; its top margin comes from
        // a resource.
        if (hasOtherLoginWay) {
            View otherLoginWay = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_layout_other_login_way"), (ViewGroup) null);

            RelativeLayout.LayoutParams otherLoginWayLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            otherLoginWayLP.topMargin = resources.getDimensionPixelSize(ResourceMan.getDimenId(context, "sq_h5_sdk_other_login_way_margin_top"));
            otherLoginWay.setLayoutParams(otherLoginWayLP);
            // The inflated layout must contain a view with the resource name wechat_login, or the
            // setOnClickListener call below fails.
            View wechatLoginWayBtn = otherLoginWay.findViewById(ResourceMan.getResourceId(context, "wechat_login"));
            wechatLoginWayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wlog("shanyan wechat button click!");
                    // The callback's boolean return decides whether the auth page closes. Without
                    // a callback the page stays open, and the close here happens at once rather
                    // than after a delay.
                    boolean closeAuthActivity = false;
                    if (null != mThirdLoginCallBacK) {
                        closeAuthActivity = mThirdLoginCallBacK.onHandleWechatLoginWay();
                    }

                    if (closeAuthActivity) {
                        ThirdLoginManager.this.finishAuthActivity();
                    }
                }
            });

            builder2.addCustomView(otherLoginWay, false, false, null);
        }

        // builder2 is the same builder after the agreement calls, so both custom views and the
        // optional ones above all end up in this single build.
        return builder2.build();
    }

    public void finishAuthActivity() {
        OneKeyLoginManager.getInstance().finishAuthActivity();
    }

    private static int dp2px(Context context, int dp) {
        return ScreenUtils.dip2px(context, dp);
    }

    public void wlog(String msg) {
        Logger.printLog(TAG, msg);
    }

    /**
     * Returns null when the context is null or the name is empty; otherwise it resolves the name
     * through ResourceMan.
     */
    public Drawable getDrawable(Context context,String name) {
        Drawable drawable = null;
        if (context != null && !TextUtils.isEmpty(name)) {
            drawable = context.getResources().getDrawable(ResourceMan.getDrawableId(context, name));
        }
        return drawable;
    }

    public void login(Context context, boolean isShowBackView) {
        // Clearing the agreement flag first means a value from an earlier session cannot count for
        // this one.
        this.isAgreementAgreed = false;
        wlog("shanyan login start! isSupport：" + isSupport());

        // Returns after onLoginUnsupported without touching the SDK when any of the enabled,
        // inited or prelogined flags is false.
        if (!isSupport()) {
            if (null != mThirdLoginCallBacK) {
                mThirdLoginCallBacK.onLoginUnsupported();
            }
            return;
        }

        initAuthView(context, isShowBackView);

        // Reset after the UI is built and before the page opens, so that exactly one terminal
        // callback can fire for this attempt.
        isHandleLoginCallBack = false;
        if (null != mThirdLoginCallBacK) {
            mThirdLoginCallBacK.onShowLoginStart();
        }

        OneKeyLoginManager.getInstance().openLoginAuth(false, new OpenLoginAuthListener() {
            @Override
            public void getOpenLoginAuthStatus(int code, String result) {
                // Reports only whether the auth page opened. Code 1000 means shown; any other code
                // reports a show failure once, guarded by the shared flag.
                if (code == CODE_LOGIN_SUCCESS) {
                    // 拉起授权页成功
                    wlog("成功拉起授权页");
                    if (null != mThirdLoginCallBacK) {
                        mThirdLoginCallBacK.onShowLoginSuccess();
                    }
                } else {
                    // 拉起授权页失败
                    wlog(String.format("拉起授权页失败：code: %s,msg: %s", code, result));
                    if (null != mThirdLoginCallBacK) {
                        if (!isHandleLoginCallBack) {
                            isHandleLoginCallBack = true;
                            mThirdLoginCallBacK.onShowLoginFailure(code, result);
                        }
                    }
                }
            }
        }, new OneKeyLoginListener() {
            @Override
            public void getOneKeyLoginStatus(int code, String result) {
                // 登录状态回调，用户点击登录后，根据结果返回相应的错误码以及提示语
                if (code == CODE_LOGIN_SUCCESS) {
                    // 请求成功，返回token，用以调用后台接口完成登录请求。
                    wlog("成功一键登录,需解析token");
                    // Extracts the token field from the result JSON and passes an empty string if
                    // the field is absent. If parsing throws, the stack trace is printed, no
                    // callback fires and the flag stays false.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String token = jsonObject.optString("token", "");

                        if (null != mThirdLoginCallBacK && !isHandleLoginCallBack) {
                            isHandleLoginCallBack = true;
                            mThirdLoginCallBacK.onLoginSuccess(token);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (code == 1011) {
                    // The cancel code 1011 is only logged here; it calls neither onLoginFailure
                    // nor the back-button cancel path.
                    wlog("点击返回键，取消登录");
                } else {
                    // Every other code is a login failure. It is reported once through the shared
                    // flag, and the log uses the same text as the page-open failure.
                    wlog(String.format("拉起授权页失败：code: %s,msg: %s", code, result));
                    if (null != mThirdLoginCallBacK && !isHandleLoginCallBack) {
                        isHandleLoginCallBack = true;
                        mThirdLoginCallBacK.onLoginFailure(code, result);
                    }
                }
            }
        });
    }

    public ThirdLoginCallBack getThirdLoginCallBacK() {
        return mThirdLoginCallBacK;
    }

    /**
     * Replaces any earlier callback; set it before init() and login() to receive their events.
     */
    public void setThirdLoginCallBacK(ThirdLoginCallBack thirdLoginCallBacK) {
        this.mThirdLoginCallBacK = thirdLoginCallBacK;
    }


    /**
     * A null map returns before any request is made. The four fixed keys overwrite any caller
     * values under the same names, with the event name carried in ext4. The map is sent to
     * URL_THIRDLOGIN_EVENT, and success or failure is only logged.
     */
    public void clickEvent(Context activity, final String eventName, HashMap requestParams) {
        Logger.printDebugLog(TAG, "login clickEvent, eventName:" + eventName);
        if (requestParams == null) {
            return;
        }
        requestParams.put("id", "1");
        requestParams.put("event", "click");
        requestParams.put("ext3", "");
        requestParams.put("ext4", eventName);

        DoRequestUtils.doRequest(new DataCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject object) {
                Logger.printDebugLog(TAG, "login event report success! eventName:" + eventName);
            }

            @Override
            public void callbackError(String error, Throwable errorTr) {
                Logger.printDebugLog(TAG, "login event report fail! eventName:" + eventName + ",error:" + error);
            }
        }, new RequestModel(URL_THIRDLOGIN_EVENT, requestParams));
    }

    /**
     * 闪验登录回调
     */
    public static class ThirdLoginCallBackAdapter implements ThirdLoginCallBack {

        /**
         * Every method is a no-op so subclasses override only the events they need.
         */
        @Override
        public void onInitStart() {

        }

        @Override
        public void onInitSuccess() {
        }

        @Override
        public void onInitFailure(int code, String message) {
        }

        @Override
        public void onPreloginStart() {

        }

        @Override
        public void onPreloginSuccess() {

        }

        @Override
        public void onPreloginFailure(int code, String message) {

        }

        @Override
        public void onLoginUnsupported() {

        }

        @Override
        public void onShowLoginStart() {

        }

        @Override
        public void onShowLoginSuccess() {
        }

        @Override
        public void onShowLoginFailure(int code, String message) {
        }

        @Override
        public void onLoginSuccess(String token) {
        }

        @Override
        public void onLoginFailure(int code, String message) {
        }

        @Override
        public void onOtherLoginWay() {

        }

        /**
         * Returning false keeps the auth page open after a WeChat click.
         */
        @Override
        public boolean onHandleWechatLoginWay() {
            return false;
        }
    }

    /**
     * Events arrive in this order: onInitStart, then onInitSuccess or onInitFailure. After a
     * successful init come onPreloginStart and then onPreloginSuccess or onPreloginFailure. A
     * login() call gives either onLoginUnsupported, or onShowLoginStart followed by the show
     * result and at most one of onLoginSuccess, onLoginFailure or onShowLoginFailure.
     * onOtherLoginWay and onHandleWechatLoginWay come from clicks on the dialog.
     */
    public interface ThirdLoginCallBack {
        /**
         * 开始初始化
         */
        public void onInitStart();

        /**
         * 初始化成功
         */
        public void onInitSuccess();

        /**
         * 初始化失败
         *
         * @param code
         * @param message
         */
        public void onInitFailure(int code, String message);

        /**
         * 开始预登录
         */
        public void onPreloginStart();

        /**
         * 预登陆成功回调
         */
        public void onPreloginSuccess();

        /**
         * 预登陆失败回调
         *
         * @param code
         * @param message
         */
        public void onPreloginFailure(int code, String message);

        /**
         * 不支持闪验
         */
        public void onLoginUnsupported();

        /**
         * 开始唤起授权页
         */
        public void onShowLoginStart();

        /**
         * 唤起授权页成功
         */
        public void onShowLoginSuccess();

        /**
         * 唤起授权页失败
         *
         * @param code
         * @param message
         */
        public void onShowLoginFailure(int code, String message);

        /**
         * 登录成功
         *
         * @param accessToken
         */
        public void onLoginSuccess(String accessToken);

        /**
         * 登录失败
         *
         * @param code
         * @param message
         */
        public void onLoginFailure(int code, String message);

        /**
         * 点击了其它方式登录
         */
        public void onOtherLoginWay();

        /**
         * 点击微信方式,需要自己处理
         *
         * @return 是否需要关闭闪验界面
         */
        public boolean onHandleWechatLoginWay();
    }
}
