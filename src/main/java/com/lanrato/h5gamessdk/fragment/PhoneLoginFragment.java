/*
 * Runs the phone-number sign-in page: the user types a number, requests an SMS code, types the
 * code and logs in through LoginManager.phoneLogin, whose success saves the number and finishes
 * the activity. The page also follows the shared CodeManager countdown to lock the code button,
 * registering in onViewCreated and unregistering in onDestroyView. The code request, the login and
 * WeChat authorization each pass the same agreement-checkbox gate first, and each jump to another
 * screen clears the checkbox. The login model read at construction decides whether the WeChat
 * entry and the back button appear and what they do.
 */
package com.lanrato.h5gamessdk.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.CodeManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.manager.SDKFunctionCallback;
import com.lanrato.h5gamessdk.view.SQCheckBox;
import com.lanrato.h5gamessdk.view.SQEditText;
import com.lanrato.h5gamessdk.view.SQToolbar;
import com.lanrato.h5gamessdk.view.SQVerificationCodeEditText;
import com.branefen.baselibs.utils.ApplicationPrefUtils;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;
import com.branefen.baselibs.utils.SoftKeyBordUtils;
import com.branefen.baselibs.utils.StringVerifyUtil;
import com.galrotor.component.third.wechat.wechat.OnAuthListener;
import com.galrotor.component.third.wechat.wechat.Wechat;
import com.galrotor.component.third.wechat.wechat.request.AuthRequest;

import org.json.JSONObject;

/**
 * 手机号+验证码登录页，含快速注册、账号登录及微信登录入口
 */
public class PhoneLoginFragment extends BaseFragment implements CodeManager.OnCountDownListener {
    /**
     * Static, so it outlives this fragment; together with third-login support it is one of the
     * conditions for showing the back button.
     */
    public static boolean getPhoneInfoSuccess = false;
    /**
     * Read once when the fragment object is built; views created later use this value even if the
     * account setting changes.
     */
    private final int loginModel = AccountManager.getInstance().getLoginModel();
    /**
     * Models 1 and 2 both show the WeChat entry; the button's click handler treats the two
     * differently.
     */
    private final boolean hasWechatLogin = (loginModel == 1)
            || loginModel == 2;
    private final boolean canShowOtherLoginWay = hasWechatLogin;
    private SQToolbar toolbar;
    private SQEditText phoneEditText;
    private LinearLayout phoneCodeTipsQueryLayout;
    private TextView phoneCodeTipsView;
    private ImageView phoneCodeQueryView;
    private SQVerificationCodeEditText verificationCodeEditText;
    private SQCheckBox checkBox;
    private Button loginButton;
    private View rapidRegistrationButton;
    private View accountLoginButton;
    private View otherLoginWayFrame;
    private View wechatLoginButton;
    private View divider;

    private String verificationCodeFormat;
    /**
     * Static hand-off of a number to prefill: onViewCreated uses it when non-empty and then
     * empties it, so it applies to one view creation only.
     */
    public static String phone = "";

    public PhoneLoginFragment() {
        super();
    }

    @Override
    protected boolean isMaxHeight() {
        // The page asks its base class for maximum height only when the other-login-way area is
        // shown.
        return canShowOtherLoginWay;
    }

    private boolean canShowBackButton() {
        // The back arrow is enabled either by third-login support together with the static
        // phone-info flag, or by login model 1 alone.
        return (ThirdLoginManager.getInstance().isSupport() && getPhoneInfoSuccess) || loginModel == 1;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(ResourceMan.getResourceId(requireContext(), "toolbar"));
        phoneEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "phone_edit"));
        phoneCodeTipsQueryLayout = view.findViewById(ResourceMan.getResourceId(requireContext(), "phone_code_tips_query"));
        phoneCodeTipsView = view.findViewById(ResourceMan.getResourceId(requireContext(), "phone_code_tips"));
        phoneCodeQueryView = view.findViewById(ResourceMan.getResourceId(requireContext(), "phone_code_query"));
        verificationCodeEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "code_edit"));
        checkBox = view.findViewById(ResourceMan.getResourceId(requireContext(), "agree_agreement"));
        loginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "login"));
        rapidRegistrationButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "rapid_registration"));
        accountLoginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "account_login"));
        divider = view.findViewById(ResourceMan.getResourceId(requireContext(), "divider"));
        otherLoginWayFrame = view.findViewById(ResourceMan.getResourceId(requireContext(), "other_login_way_frame"));
        wechatLoginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "wechat_login"));

        if (canShowBackButton()) {
            toolbar.setNavigationEnabled(true);
            toolbar.setNavigationListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener removes itself first, so a second quick tap cannot start
                    // another login activity while this one is finishing.
                    toolbar.setNavigationListener(null);
                    FragmentActivity activity = requireActivity();
                    Intent intent = new Intent(activity, SDKLoginActivity.class);
                    // The back path passes is_return true, while the model-1 WeChat entry below
                    // starts the same activity with false.
                    intent.putExtra("is_return", true);
                    activity.startActivity(intent);
                    activity.finish();
                }
            });
        } else {
            toolbar.setNavigationEnabled(false);
        }

        toolbar.showLogo(AccountManager.getInstance().isShowLogo());
        verificationCodeFormat = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_phone_login_verification_code_format"));

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareLogin();
            }
        });

        String agreeAgreementText = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_agree_agreement_text"));
        String userAgreementLabel = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_user_agreement_label"));
        String privateAgreementLabel = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_private_agreement_label"));

        checkBox.setOnTextClickListener(clickText -> {
            if (TextUtils.equals(clickText, userAgreementLabel)) {
                AgreementManager.getInstance().showUserAgreementView(requireContext());
            } else if (TextUtils.equals(clickText, privateAgreementLabel)) {
                AgreementManager.getInstance().showPrivateAgreementView(requireContext());
            }
        });

        checkBox.setText(agreeAgreementText, userAgreementLabel, privateAgreementLabel);
        // Registered after verificationCodeFormat is loaded, so the first tick can already format
        // its text; removed again in onDestroyView.
        CodeManager.getInstance().addOnCountDownListener(this);

        rapidRegistrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAgreementCheckedState();
                gotoRapidRegistration();
            }
        });
        accountLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAgreementCheckedState();
                gotoAccountLogin();
            }
        });

        // A handed-over number wins; otherwise the number saved after the last successful phone
        // login fills the field.
        if (!TextUtils.isEmpty(phone)) {
            phoneEditText.setText(phone);
        } else {
            String result = ApplicationPrefUtils.getString(requireContext(), "KEY_LOGIN_PHONE", phone);
            phoneEditText.setText(result);
        }
        // Cleared at once, so a later view creation falls back to the saved number instead of
        // reusing this one.
        phone = "";
        verificationCodeEditText.setOnEditorActionListener((v, actionId, event) -> {
            // The keyboard's done action on the code field submits exactly like the login button.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                prepareLogin();
                return true;
            }
            return false;
        });
        verificationCodeEditText.setVerificationCodeButtonClickListener(v -> {
            prepareRequestVerificationCode();
        });

        // With fast registration off, rapid registration and the divider are hidden and account
        // login stays visible; otherwise all three are hidden together when only phone login is
        // allowed, and shown otherwise.
        if (AccountManager.getInstance().isNoFastReg()) {
            processLoginView(rapidRegistrationButton, true);
            processLoginView(accountLoginButton, false);
            processLoginView(divider, true);
        } else {
            processLoginView(rapidRegistrationButton, AccountManager.getInstance().isOnlyPhoneLogin());
            processLoginView(accountLoginButton, AccountManager.getInstance().isOnlyPhoneLogin());
            processLoginView(divider, AccountManager.getInstance().isOnlyPhoneLogin());
        }


        if (canShowOtherLoginWay) {
            otherLoginWayFrame.setVisibility(View.VISIBLE);
            if (hasWechatLogin) {
                wechatLoginButton.setVisibility(View.VISIBLE);
                wechatLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Model 1 clears consent and leaves this page for SDKLoginActivity; model
                        // 2 runs WeChat authorization here on this page.
                        switch (loginModel) {
                            case 1:
                                clearAgreementCheckedState();
                                FragmentActivity activity = requireActivity();
                                Intent intent = new Intent(activity, SDKLoginActivity.class);
                                intent.putExtra("is_return", false);
                                activity.startActivity(intent);
                                activity.finish();
                                break;
                            case 2:
                                wechatLogin();
                                break;
                        }
                    }
                });
            } else {
                wechatLoginButton.setVisibility(View.GONE);
            }
        } else {
            otherLoginWayFrame.setVisibility(View.GONE);
        }
    }

    private void wechatLogin() {
        if (!isAgreementAgreed()) {
            return;
        }
        // Held here: the answers may come after the page has left its activity.
        final FragmentActivity activity = requireActivity();
        // The authorization code goes to LoginManager.wechatLogin, whose success closes the
        // activity; a cancel or a login failure leaves the page as it is.
        Wechat.auth(activity, new AuthRequest(), new OnAuthListener() {
            @Override
            public void onSuccess(String code) {
                LoginManager.getInstance().wechatLogin(activity, code, new SDKCallback() {
                    @Override
                    public void onFinished(String info) {
                        activity.finish();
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
            public void onFailure(int errorCode) {
                // The numeric error code is formatted into a string resource and shown as a toast.
                int resId = ResourceMan.getStringId(activity, "sq_h5_sdk_wechat_unknown_error_msg_format");
                String text = activity.getString(resId, errorCode);
                CommonUtils.showToast(activity, text);
            }
        });
    }

    private void processLoginView(View view, boolean isHide) {
        // Views missing from the layout are ignored; isHide true maps to GONE and false to
        // VISIBLE.
        if (view == null) return;
        view.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    private void gotoRapidRegistration() {
        SDKFragmentManager.getInstance().goFragmentView(requireActivity(), 7);
    }

    private void gotoAccountLogin() {
        SDKFragmentManager.getInstance().goFragmentView(requireActivity(), 8);
    }

    private void gotoRegistrationGuide(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("event_type", type);
        SDKFragmentManager.getInstance().goFragmentView(requireActivity(), 16, bundle);
    }

    @Override

    public void onCountDown(final int value) {
        // Each tick disables the code button and shows the remaining value through the format
        // string loaded in onViewCreated.
        verificationCodeEditText.setVerificationCodeBottonEnabled(false);
        verificationCodeEditText.setVerificationCodeBottonText(String.format(verificationCodeFormat, value));
    }

    @Override
    public void onFinished() {
        // When the countdown ends, the original label returns and the button is enabled again.
        verificationCodeEditText.setVerificationCodeBottonText(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_phone_login_verification_code"));
        verificationCodeEditText.setVerificationCodeBottonEnabled(true);
    }

    private void prepareLogin() {
        // Reported before the fast-click check, so debounced taps are counted too.
        AppQualityManager.report(AppQualityEvent.LOGIN_CLICKED);
        if (SDKUtil.isFastClick()) {
            Logger.w("点击登录太快了");
            return;
        }
        Logger.i("点击登录请求发出");

        // Spaces are removed before checking, so a field reading "123 4567 8901" passes as 11
        // characters; any other length is rejected.
        final String phone = phoneEditText.getEditText().replace(" ", "");
        if (StringVerifyUtil.isEmpty(phone)) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_EMPTY"));
            return;
        }
        if (phone.length() != 11) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_ERROR"));
            return;
        }

        String code = verificationCodeEditText.getEditText();
        if (StringVerifyUtil.isEmpty(code)) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_CODE_EMPTY"));
            return;
        }
        // Consent is checked only after the inputs are valid, so input errors are reported first.
        if (!isAgreementAgreed()) {
            return;
        }
        final FragmentActivity activity = requireActivity();
        // On success, the number is saved under KEY_LOGIN_PHONE through the application context,
        // which is what prefills the field next time; on failure the page stays open.
        LoginManager.getInstance().phoneLogin(activity, phone, code, new SDKCallback() {
            @Override
            public void onFinished(String info) {
                ApplicationPrefUtils.setString(activity.getApplicationContext(), "KEY_LOGIN_PHONE", phone);
                activity.finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Returns false when the box is unticked, after hiding the keyboard, showing the agree tip and
     * reporting the event; callers must stop on false.
     */
    private boolean isAgreementAgreed() {
        if (!checkBox.isChecked()) {
            SoftKeyBordUtils.hideSoftInput(requireActivity());
            SDKUtil.showToastByName(requireActivity(), "sq_h5_sdk_agree_agreement_tips");
            AppQualityManager.report(AppQualityEvent.LOGIN_FAILED_AGREEMENT_AND_POLICY_UNCHECKED);
            return false;
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppQualityManager.report(AppQualityEvent.LOGIN_PHONE_LOGIN_DIALOG_SHOWN);
    }

    private void clearAgreementCheckedState() {
        // Null until onViewCreated has run. Callers clear it before leaving for another screen, so
        // consent must be given again on return.
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
    }

    /**
     * The phone text is checked with spaces removed, for exactly 11 characters. Agreement is
     * checked last, so a code is requested only with consent.
     */
    private void prepareRequestVerificationCode() {
        // Reported on every tap, before any validation.
        AppQualityManager.report(AppQualityEvent.LOGIN_GET_VERIFICATION_CODE_CLICKED);

        final String phone = phoneEditText.getEditText().replace(" ", "");
        if (StringVerifyUtil.isEmpty(phone)) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_EMPTY"));
            return;
        }
        if (phone.length() != 11) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_PHONE_ERROR"));
            return;
        }

        if (!isAgreementAgreed()) {
            return;
        }
        CodeManager.getInstance().getSMSCode(requireActivity(), "", phone, new SDKFunctionCallback() {
            @Override
            public void onFunction(int code, String info) {
                // 803 is the only code handled here: consent is cleared, the registration guide
                // opens with event type 2 and the tip row is hidden.
                if (code == 803) {
                    Logger.i("账号已被注册, code=" + code + ", info=" + info);
                    clearAgreementCheckedState();
                    gotoRegistrationGuide(2);
                    phoneCodeTipsQueryLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinished(String info) {
                try {
                    JSONObject dataObj = new JSONObject(info);
                    final String showPhone = dataObj.optString("protect_phone");
                    // A missing is_same counts as 1, so the tip row appears only when
                    // protect_phone is non-empty and is_same is present and not 1.
                    final int isSame = dataObj.optInt("is_same", 1);// 1 为相同，缺省为 1
                    Logger.i("验证码获取成功，showPhone = " + showPhone + ", isSame = " + isSame + ", dataObj = " + dataObj);
                    if (!TextUtils.isEmpty(showPhone) && isSame != 1) {
                        phoneCodeTipsQueryLayout.setVisibility(View.VISIBLE);
                        // The protect_phone value is inserted into the tip text, and the question
                        // icon opens the registration guide with event type 1.
                        final String tips = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_phone_login_phone_verification_code_tips_format"), showPhone);


                        phoneCodeTipsView.setText(tips);
                        phoneCodeQueryView.setOnClickListener(v -> {
                            Logger.i("点击问号，打开注册指引页");
                            clearAgreementCheckedState();
                            gotoRegistrationGuide(1);
                        });
                    } else {
                        phoneCodeTipsQueryLayout.setVisibility(View.GONE);
                        phoneCodeTipsView.setText("");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                verificationCodeEditText.requestFocusEditText();
                // The keyboard toggle waits 200 ms on the main looper; the try block covers
                // requireContext, which throws if the fragment is no longer attached by then.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200L);
            }

            @Override
            public void onFailure() {
                // A failed request hides any tip left from an earlier request.
                phoneCodeTipsQueryLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the addOnCountDownListener call in onViewCreated, so each view creation registers
        // once and each destruction removes it.
        CodeManager.getInstance().removeOnCountDownListener(this);
    }

}
