/*
 * Collects an 11-digit phone number and an SMS code to bind a secure phone, reporting each step to
 * AppQualityManager. The dialog subscribes to CodeManager's resend countdown in initView and
 * unsubscribes in its dismiss listener, so countdown callbacks drive the code button only while it
 * is open. Requesting a code and binding both strip spaces and check the number first. Binding
 * also needs a non-empty code, and the dialog closes only when LoginManager reports success. Back
 * and outside touches are disabled, so the toolbar close, which logs out, is the only other exit.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.CodeManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;
import com.branefen.baselibs.utils.StringVerifyUtil;
import com.galrotor.base.common.util.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * description:绑定密保手机的弹窗
 */
public class SQBindSecurePhoneDialog extends BaseDialog implements CodeManager.OnCountDownListener {

    private final Activity activity;
    private View rootView;
    /**
     * Passed unchanged to LoginManager.bindSecurePhone with every bind request.
     */
    private final Bundle bundle;
    private SQEditText phoneEditText;
    /**
     * Loaded once in initView and filled with the remaining seconds on each countdown tick.
     */
    private String verificationCodeFormat;
    private SQVerificationCodeEditText verificationCodeEditText;

    public SQBindSecurePhoneDialog(Activity activity, Bundle bundle) {
        super(activity, ResourceMan.getStyleId(activity, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.activity = activity;
        this.bundle = bundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            // Adjust-pan moves the window so the focused field stays visible above the soft
            // keyboard, instead of resizing the layout.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // Without this removal, CodeManager would keep calling into this dialog's views after it
        // closes.
        setOnDismissListener(dialog -> CodeManager.getInstance().removeOnCountDownListener(SQBindSecurePhoneDialog.this));
        AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_SHOWED);
    }

    private void initView() {
        Context context = getContext();
        context = ResourceUtils.createDefaultFontSizeConfigurationContext(context);
        rootView = LayoutInflater.from(context).inflate(ResourceMan.getLayoutId(context, "sq_h5_sdk_dialog_bind_secure_phone"), null, false);
        SQToolbar toolbar = rootView.findViewById(ResourceMan.getResourceId(context, "toolbar"));
        // Logs out through callback 6 before dismissing, so closing the dialog also ends the
        // session.
        toolbar.setCloseListener(view -> {
            // 调用SDK退出接口 关闭当前弹窗
            BaseGameSDKCallback sdkCallback = CallbackManager.getInstance().getCallback(6);
            Activity activity = (Activity) SDKAppManager.getInstance().getContext();
            new SQGamesSDKImpl().sdkLogout(activity, sdkCallback);
            dismiss();
        });

        phoneEditText = rootView.findViewById(ResourceMan.getResourceId(context, "phone_edit"));
        verificationCodeEditText = rootView.findViewById(ResourceMan.getResourceId(context, "code_edit"));

        View bindButton = rootView.findViewById(ResourceMan.getResourceId(context, "btn_bind_secure_phone"));
        bindButton.setOnClickListener(view -> prepareBindSecurePhone());

        // Read before the listener is registered at the end of initView, so onCountDown always has
        // a format to fill.
        verificationCodeFormat = getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_phone_login_verification_code_format"));

        // The keyboard Done action submits the same way as the bind button; returning false passes
        // other actions on.
        verificationCodeEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                prepareBindSecurePhone();
                return true;
            }
            return false;
        });

        verificationCodeEditText.setVerificationCodeButtonClickListener(v -> prepareRequestVerificationCode());

        CodeManager.getInstance().addOnCountDownListener(this);
    }

    @Override
    public void onCountDown(int remainder) {
        verificationCodeEditText.setVerificationCodeBottonEnabled(false);
        verificationCodeEditText.setVerificationCodeBottonText(String.format(verificationCodeFormat, remainder));
    }

    @Override
    public void onFinished() {
        // Restores the default label and re-enables the button, so a new code can be requested.
        verificationCodeEditText.setVerificationCodeBottonText(ResourceMan.getStringId(getContext(), "sq_h5_sdk_phone_login_verification_code"));
        verificationCodeEditText.setVerificationCodeBottonEnabled(true);
    }

    /**
     * 请求获取验证码
     */
    private void prepareRequestVerificationCode() {
        // Spaces are removed before the length check, as in prepareBindSecurePhone.
        String phone = phoneEditText.getEditText().replace(" ", "");
        // 校验手机号非空
        if (StringVerifyUtil.isEmpty(phone)) {
            // Empty input, including input made only of spaces, stops here with a toast and sends
            // no request.
            SDKUtil.showToastByName(getContext(), SDKAppManager.getInstance().getResName("SDK_PHONE_EMPTY"));
            return;
        }
        // 校验手机号长度
        if (phone.length() != 11) {
            // For example "123 4567 8901" becomes 11 digits and passes, while a 10-digit entry is
            // rejected; only the length is checked, not the characters.
            SDKUtil.showToastByName(getContext(), SDKAppManager.getInstance().getResName("SDK_PHONE_ERROR"));
            return;
        }
        AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_GET_SMS_CODE_START);
        // The result arrives through three callbacks: success and the confidential-info case act,
        // and failure is ignored.
        CodeManager.getInstance().getSMSCodeForBindSecurePhone(activity, phone,
                new CodeManager.OnGetSMSCodeForBindSecurePhoneCallback() {
                    @Override
                    public void onFinished(String info) {
                        // 输入框聚焦、同时自动弹出键盘
                        SQBindSecurePhoneDialog.this.verificationCodeEditText.requestFocusEditText();
                        // After the code field takes focus, the keyboard is toggled 200 ms later
                        // on the main looper; any error is only logged, so the success report
                        // below still runs.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            try {
                                InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            } catch (Throwable throwable) {
                                Logger.e("Show input method fail.", throwable);
                            }
                        }, 200);
                        // 上报日志：请求获取验证码成功
                        Map<String, String> eventMap = new HashMap<>();
                        eventMap.put("info", info);
                        AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_GET_SMS_CODE_SUCCESS, eventMap);
                    }

                    @Override
                    public void onHasConfidentialInfo(String msg) {
                        // The server message goes both to AntiAddictionManager's tips dialog and
                        // into the failure report.
                        AntiAddictionManager.getInstance().showConfidentialInfoTipsDialog(activity, msg);
                        // 上报日志：请求获取验证码失败、包含敏感信息
                        Map<String, String> eventMap = new HashMap<>();
                        eventMap.put("msg", msg);
                        AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_GET_SMS_CODE_FAILED_HAS_CONFIDENTIAL_INFO, eventMap);
                    }

                    @Override
                    public void onFailure() {
                        // 客户端暂不关系该回调结果
                    }
                });
    }

    private void prepareBindSecurePhone() {
        // When SDKUtil.isFastClick reports a fast repeat, the tap is dropped, so one press cannot
        // send two bind requests.
        if (SDKUtil.isFastClick()) {
            Logger.w("点击绑定密保手机太快了");
            return;
        }

        Logger.i("点击绑定密保手机请求发出");
        //去除可能存在的空格
        String phone = phoneEditText.getEditText();
        phone = phone.replace(" ", "");

        // 校验手机号非空
        if (StringVerifyUtil.isEmpty(phone)) {
            SDKUtil.showToastByName(activity, SDKAppManager.getInstance().getResName("SDK_PHONE_EMPTY"));
            return;
        }

        // 校验手机号长度
        if (phone.length() != 11) {
            SDKUtil.showToastByName(activity, SDKAppManager.getInstance().getResName("SDK_PHONE_ERROR"));
            return;
        }

        // 校验验证码非空
        String code = verificationCodeEditText.getEditText();
        // The code is only checked for being empty; unlike the phone, its spaces are not removed
        // and its length is not checked.
        if (StringVerifyUtil.isEmpty(code)) {
            SDKUtil.showToastByName(activity, SDKAppManager.getInstance().getResName("SDK_CODE_EMPTY"));
            return;
        }
        Map<String, String> eventMap = new HashMap<>();
        eventMap.put("code", code);
        AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_START, eventMap);
        // The constructor's bundle travels with the request; on failure the dialog stays open so
        // the user can try again.
        LoginManager.getInstance().bindSecurePhone(activity, phone, code, bundle, new SDKCallback() {
            // Success closes the dialog first, then reports the code together with the returned
            // data.
            @Override
            public void onFinished(String data) {
                // 绑定完成则关闭绑定密保手机弹窗
                dismiss();
                Map<String, String> eventMap = new HashMap<>();
                eventMap.put("code", code);
                eventMap.put("info", data);
                // 上报日志：绑定密保手机成功
                AppQualityManager.report(AppQualityEvent.BIND_SECURE_PHONE_SUCCESS, eventMap);
            }

            @Override
            public void onFailure() {
                // 失败时无需处理
            }
        });
    }

}
