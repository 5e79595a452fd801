/*
 * Chooses and shows the SDK login screen for a game, then closes itself once a login path
 * succeeds. At creation it reads intent extras and the login mode, and either tries an automatic
 * login or picks between a WeChat view, the view opened by goDouyinUI, the one-tap phone flow run
 * by ThirdLoginManager, and the account view. For the phone flow, a callback adapter is registered
 * with ThirdLoginManager before login starts. That adapter's events report quality metrics, hand
 * the token to LoginManager, and on most failures fall back to the account view. Static flags on
 * ThirdLoginManager and PhoneLoginFragment carry state between this activity and those classes.
 */
package com.lanrato.h5gamessdk.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.WindowManager;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.fragment.PhoneLoginFragment;
import com.lanrato.h5gamessdk.fragment.SDKFragmentManager;
import com.lanrato.h5gamessdk.fragment.WechatLoginFragment;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;
import com.branefen.baselibs.utils.ScreenUtils;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.component.third.wechat.wechat.OnAuthListener;
import com.galrotor.component.third.wechat.wechat.Wechat;
import com.galrotor.component.third.wechat.wechat.request.AuthRequest;

import java.util.HashMap;

/**
 * Implements the WechatLoginFragment listener so that fragment's "other login way" action routes
 * back into the same flow-selection logic used at startup.
 */
public class SDKLoginActivity extends FragmentActivity implements WechatLoginFragment.OnWechatLoginListener {

    public static final String TAG = SDKLoginActivity.class.getSimpleName();
    //展示登录类型。 1:微信授权登录，2:微信SDK授权登录，3:抖音授权登录，4:抖音隐私协议授权登录
    private final int loginModel = AccountManager.getInstance().getLoginModel();
    /**
     * Read from the "is_return" extra in onCreate; it only changes the path taken when loginModel
     * is 1.
     */
    private boolean isReturn;
    /**
     * Raw map filled lazily by getEventParams and reused for every clickEvent report during this
     * activity's life.
     */
    HashMap eventParams;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrapped context must be supplied here, because attachBaseContext runs before
        // onCreate and before any layout or resources are loaded.
        Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(newBase);
        super.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "init");
        super.onCreate(savedInstanceState);
        // Read before showFragment runs, since the loginModel 1 branch depends on it.
        isReturn = getIntent().getBooleanExtra("is_return", false);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 设置屏幕长亮
        ScreenUtils.initWindow(this, true);
        // The layout id is looked up from a name that SDKAppManager resolves, rather than from a
        // compiled resource constant.
        setContentView(ResourceMan.getLayoutId(this, SDKAppManager.getInstance().getResName("SDK_MAIN_ACTIVITY_LAYOUT")));
        // The retry call is not guarded, so if the second showFragment also throws, the exception
        // escapes onCreate.
        try {
            showFragment();
        } catch (Exception e) {
            e.printStackTrace();
            // 出现异常时再尝试加载一次登录界面
            showFragment();
        }
    }

    /**
     * Picks the first screen. When "hasLogin" is set, it tries autoLogin. Otherwise, for example,
     * with loginModel 1 and isReturn true on a device where third login is supported, it registers
     * the callback and starts the phone flow. With loginModel 1 and isReturn false, it shows the
     * WeChat view. Modes 3 and 4 go to goDouyinUI. Every other mode, 2 included, tries the phone
     * flow and falls back to the account view.
     */
    private void showFragment() {
        boolean hasLogin = getIntent().getBooleanExtra("hasLogin", false);
        Logger.i(TAG, "是否已登录？" + hasLogin);
        if (hasLogin) {
            autoLogin();
        } else {
            if (loginModel == 1 || loginModel == 3 || loginModel == 4) {
                if(loginModel == 1) {
                    if(!isReturn){
                        goWechatUI();
                    } else {
                        if (ThirdLoginManager.getInstance().isSupport()) {
                            // The callback is registered before goThirdLogin so the events fired
                            // by that login call reach this activity.
                            initThirdLoginCallback();
                            goThirdLogin();
                        } else {
                            goWechatUI();
                        }
                    }
                } else {
                    goDouyinUI();
                }
            } else {
                if (ThirdLoginManager.getInstance().isSupport()) {
                    initThirdLoginCallback();
                    goThirdLogin();
                } else {
                    goAccountUI();
                }
            }
        }
    }

    private void goWechatUI() {
        // Fragment view 9 is opened through SDKFragmentManager; goDouyinUI and goAccountUI do the
        // same with 17 and 6.
        SDKFragmentManager.getInstance().goFragmentView(SDKLoginActivity.this, 9);
    }

    private void goDouyinUI() {
        SDKFragmentManager.getInstance().goFragmentView(SDKLoginActivity.this, 17);
    }

    private void goAccountUI() {
        SDKFragmentManager.getInstance().goFragmentView(SDKLoginActivity.this, 6);
    }

    private void autoLogin() {
        // A successful auto login closes the activity. On failure, modes 3 and 4 fall back to
        // goDouyinUI and all other modes fall back to the account view.
        LoginManager.getInstance().autoLogin(SDKLoginActivity.this, new SDKCallback() {
            @Override
            public void onFinished(String params) {
                finish();
            }

            @Override
            public void onFailure() {
                if (loginModel == 3 || loginModel == 4) {
                    goDouyinUI();
                } else {
                    goAccountUI();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i("SDKLoginActivity onResume()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i("SDKLoginActivity onStop()");
    }

    private void initThirdLoginCallback() {
        // Each call builds a new adapter bound to this activity; its handlers run the reporting
        // and navigation for the one-tap phone flow.
        ThirdLoginManager.getInstance().setThirdLoginCallBacK(new ThirdLoginManager.ThirdLoginCallBackAdapter() {

            @Override
            public void onShowLoginStart() {
                Logger.i("ThirdLoginManager.onShowLoginStart");
                // Cleared when the login view starts and set only on onShowLoginSuccess, so
                // handleFailure can tell whether that view was actually on screen before showing a
                // toast.
                ThirdLoginManager.isShanYanLoginViewShowing = false;
                AppQualityManager.report(AppQualityEvent.SHANYAN_LOGIN_DIALOG_LAUNCH);
            }

            @Override
            public void onShowLoginSuccess() {
                Logger.i("ThirdLoginManager.onShowLoginSuccess");
                ThirdLoginManager.isShanYanLoginViewShowing = true;
                AppQualityManager.report(AppQualityEvent.SHANYAN_LOGIN_DIALOG_LAUNCH_SUCCESS);
            }

            @Override
            public void onShowLoginFailure(int code, String msg) {
                Logger.i(Logger.TAG,"ThirdLoginManager.onShowLoginFailure:" + "code=" + code + ",msg=" + msg);
                HashMap<String, String> extraParams = new HashMap<>();
                extraParams.put("code", code + "");
                extraParams.put("msg", msg + "");
                AppQualityManager.report(AppQualityEvent.SHANYAN_LOGIN_DIALOG_LAUNCH_FAILED, extraParams);
                handleFailure(code, msg);
            }

            @Override
            public void onLoginUnsupported() {
                Logger.i("ThirdLoginManager.onLoginUnsupported");
                HashMap<String, String> extraParams = new HashMap<>();
                extraParams.put("msg", "不支持，闪验参数为空，或未开启闪验");
                AppQualityManager.report(AppQualityEvent.SHANYAN_LOGIN_UNSUPPORTED, extraParams);
                // The fixed code 1011 sends this case down the same branch in handleFailure as a
                // 1011 from the SDK.
                handleFailure(1011, "不支持/未开启第三方登录。");
            }

            @Override
            public void onLoginSuccess(String token) {
                Logger.i("ThirdLoginManager.onLoginSuccess:" + token);
                AppQualityManager.report(AppQualityEvent.SHANYAN_LOGIN_SUCCESS);
                // Set before the server call so PhoneLoginFragment treats the phone info as
                // obtained, whatever the server answers.
                PhoneLoginFragment.getPhoneInfoSuccess = true;
                AppQualityManager.report(AppQualityEvent.SHANYAN_LOGIN_CLICKED);
                ThirdLoginManager.getInstance().clickEvent(SDKLoginActivity.this, "phone_number_login", getEventParams());
                // The token goes to LoginManager; an empty params string in onFinished means
                // validation passed, and a non-empty one carries an error.
                LoginManager.getInstance().shanyanLogin(SDKLoginActivity.this, token, new SDKCallback() {
                    @Override
                    public void onFinished(String params) {
                        Logger.i("shanyanLogin onFinished(), info:" + params);
                        //关闭授权页
                        ThirdLoginManager.getInstance().finishAuthActivity();
                        // The error is split on "&" into code and message. For example,
                        // "20001&expired" gives errorCode "20001" and msg "expired", while "20002"
                        // alone gives an empty msg.
                        if (!TextUtils.isEmpty(params)) {
                            String errorCode = "";
                            String msg = "";
                            String[] ss = params.split("&");
                            if (ss.length > 0) {
                                errorCode = ss[0];
                                if (ss.length > 1)
                                    msg = ss[1];
                            }
                            HashMap<String, String> extraParams = new HashMap<>();
                            extraParams.put("code", errorCode + "");
                            extraParams.put("msg", msg + "");
                            AppQualityManager.report(AppQualityEvent.SHANYAN_LOGIN_VALIDATE_FAILED, extraParams);
                            // Any validation error disables the phone flow before the fallback
                            // view is shown.
                            ThirdLoginManager.getInstance().setEnabled(false);
                            // All three branches end on fragment view 6. They differ in that 20002
                            // prefills PhoneLoginFragment.phone with the message, while the others
                            // show the message, or a default string when it is empty, as a toast.
                            if ("20002".equals(errorCode)) {
                                if (!TextUtils.isEmpty(msg)) {
                                    PhoneLoginFragment.phone = msg;
                                }

                                SDKFragmentManager.getInstance().goFragmentView(SDKLoginActivity.this, 6);
                            } else if ("20001".equals(errorCode)) {
                                CommonUtils.showToast(SDKLoginActivity.this, !TextUtils.isEmpty(msg) ? msg : getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips")));
                                SDKFragmentManager.getInstance().goFragmentView(SDKLoginActivity.this, 6);
                            } else {
                                CommonUtils.showToast(SDKLoginActivity.this, !TextUtils.isEmpty(msg) ? msg : getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips")));
                                Logger.e("shanyanLogin fail, errorCode:" + errorCode);
                                toMainFragment();
                            }
                        } else {
                            AppQualityManager.report(AppQualityEvent.SHANYAN_LOGIN_VALIDATE_SUCCESS);
                            // Only an empty params string reaches this branch, which is the one
                            // place the phone flow closes the activity.
                            finish();
                        }
                    }

                    @Override
                    public void onFailure() {
                        // The auth page is closed first, then the failure is reported with code
                        // "-1" and the account view is shown.
                        ThirdLoginManager.getInstance().finishAuthActivity();
                        HashMap<String, String> extraParams = new HashMap<>();
                        extraParams.put("code", "-1");
                        extraParams.put("msg", "服务端闪验登录异常");
                        AppQualityManager.report(AppQualityEvent.SHANYAN_LOGIN_VALIDATE_FAILED, extraParams);
                        toMainFragment();
                    }
                });
            }

            @Override
            public void onLoginFailure(int code, String msg) {
                Logger.i(Logger.TAG,"ThirdLoginManager.onLoginFailure:" + "code=" + code + ",msg=" + msg);
                // The auth activity is closed before failure handling, so the fallback view is not
                // hidden behind it.
                ThirdLoginManager.getInstance().finishAuthActivity();
                HashMap<String, String> extraParams = new HashMap<>();
                extraParams.put("code", code + "");
                extraParams.put("msg", msg + "");
                AppQualityManager.report(AppQualityEvent.SHANYAN_LOGIN_FAILED, extraParams);
                handleFailure(code, msg);
            }

            @Override
            public void onOtherLoginWay() {
                Logger.i("ThirdLoginManager.onOtherLoginMode");
                ThirdLoginManager.getInstance().clickEvent(SDKLoginActivity.this, "other_login", getEventParams());
                // The flag is set to true here as well, so PhoneLoginFragment is told the phone
                // info was obtained even though the user chose another way.
                PhoneLoginFragment.getPhoneInfoSuccess = true;
                toMainFragment();
            }

            @Override
            public boolean onHandleWechatLoginWay() {
				// Mode 1 shows the WeChat view and returns true. Mode 2 starts the WeChat SDK auth
				// and returns false, as do all other modes. How ThirdLoginManager uses the
				// returned value is decided there.
				switch (loginModel) {
					case 1:
						goWechatUI();
						return true;
					case 2:
	                    wechatLogin();
						break;
                    default:
                        break;
				}
                return false;
            }

            // Code 1011 reports "select_login_return", and only in mode 1 opens the WeChat view.
            // Code 1001 also disables the phone flow and shows a toast, while 1031 and 1032 only
            // show a toast. Any other code shows a toast only if the login view had been shown,
            // and then clears that flag.
            public void handleFailure(int code, String msg){
                if (code == 1011) {
                    ThirdLoginManager.getInstance().clickEvent(SDKLoginActivity.this, "select_login_return", getEventParams());
                    if (loginModel == 1) {
                        goWechatUI();
                    }
                } else if (code == 1031) {
                    CommonUtils.showToast(SDKLoginActivity.this, getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips")));
                } else if (code == 1001) {
                    ThirdLoginManager.getInstance().setEnabled(false);
                    CommonUtils.showToast(SDKLoginActivity.this, getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips")));
                } else if (code == 1032) {
                    CommonUtils.showToast(SDKLoginActivity.this, getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips")));
                } else {
                    if (ThirdLoginManager.isShanYanLoginViewShowing) {
                        CommonUtils.showToast(SDKLoginActivity.this, getString(ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_quick_login_error_tips")));
                    }
                    ThirdLoginManager.isShanYanLoginViewShowing = false;

                }
                // Every case except 1011 in mode 1, which has already moved to the WeChat view,
                // clears the phone-info flag and opens the account view 500 ms later on the main
                // looper. For example, 1011 in mode 3 reports the event and then still reaches the
                // account view.
                if (!(code == 1011 && loginModel == 1)) {
                    PhoneLoginFragment.getPhoneInfoSuccess = false;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            toMainFragment();
                        }
                    }, 500);
                }
            }

        });
    }

    private void wechatLogin() {
        // Without agreement consent, only a toast and a quality event happen, and no WeChat auth
        // request is sent.
        if (!ThirdLoginManager.getInstance().isAgreementAgreed()) {
            SDKUtil.showToastByName(this, "sq_h5_sdk_agree_agreement_tips");
            AppQualityManager.report(AppQualityEvent.LOGIN_FAILED_AGREEMENT_AND_POLICY_UNCHECKED);
            return;
        }
        AuthRequest authRequest = new AuthRequest();
        Wechat.auth(this, authRequest, new OnAuthListener() {
            @Override
            public void onSuccess(String code) {
                // The auth code from the WeChat SDK is exchanged by LoginManager; on success the
                // auth page and this activity are closed. The empty onFailure and onCancel
                // handlers leave the current screen as it is.
                LoginManager.getInstance().wechatLogin(SDKLoginActivity.this, code, new SDKCallback() {
                    @Override
                    public void onFinished(String params) {
                        //关闭授权页
                        ThirdLoginManager.getInstance().finishAuthActivity();
                        SDKLoginActivity.this.finish();
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFailure(int errCode) {
                int resId = ResourceMan.getStringId(SDKLoginActivity.this, "sq_h5_sdk_wechat_unknown_error_msg_format");
                // The format string receives errCode as its argument, so the numeric WeChat error
                // appears in the toast.
                String msg = getString(resId, errCode);
                CommonUtils.showToast(SDKLoginActivity.this, msg);
            }
        });
    }

    private void goThirdLogin() {
        // Argument 2 feeds the user-agreement URL and argument 1 the private-agreement URL; both
        // are set before login so the login view can link to them.
        ThirdLoginManager.getInstance().setUserAgreementUrl(AgreementManager.getInstance().getUserAgreementUrl(2));
        ThirdLoginManager.getInstance().setPirvateAgreementUrl(AgreementManager.getInstance().getUserAgreementUrl(1));
        // Only mode 1 gets a back button; leaving that way arrives through handleFailure with code
        // 1011, which returns mode 1 to the WeChat view.
        boolean showBackButton = loginModel == 1;
        ThirdLoginManager.getInstance().login(SDKLoginActivity.this, showBackButton);
    }

    private HashMap getEventParams() {
        // The map is built on first use, so the user values are captured then and not refreshed
        // later; "gameServerID" and "idfa" are always empty strings.
        if (eventParams == null) {
            eventParams = new HashMap();
            eventParams.put("gameID", UserInformation.getInstance().getAppid());
            eventParams.put("subGameID", UserInformation.getInstance().getData_c_game_id());
            eventParams.put("gameServerID", "");
            eventParams.put("deviceCode", UserInformation.getInstance().getData_device_code());
            eventParams.put("idfa", "");
            eventParams.put("imei", UserInformation.getInstance().getData_imei());
            eventParams.put("deviceForm", UserInformation.getInstance().getDevicePlate());
            eventParams.put("phoneModel", UserInformation.getInstance().getData_phone_model());
            eventParams.put("phoneBrand", UserInformation.getInstance().getData_phone_brand());
            eventParams.put("loginAccount", UserInformation.getInstance().getmUser().getLogin_account());
            eventParams.put("ext1", UserInformation.getInstance().getData_referer());
            eventParams.put("ext2", UserInformation.getInstance().getData_referer_param());
        }
        return eventParams;
    }

    /**
     * Every fallback in the phone flow ends here, which opens the same fragment view 6 as
     * goAccountUI.
     */
    private void toMainFragment() {
        goAccountUI();
    }

    @Override
    public void onBackPressed() {
        // 点击回退不做操作
    }

    @Override
    public void onOtherLoginWayClick() {
        if (ThirdLoginManager.getInstance().isSupport()) {
            initThirdLoginCallback();
            goThirdLogin();
        } else {
            goAccountUI();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // 消除登录界面显示动画
        overridePendingTransition(0, 0);
    }
}
