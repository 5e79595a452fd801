/*
 * Runs the quick-registration screen: it fills in a generated account and password when the
 * account field is empty, checks the input and the agreement box, then registers through
 * LoginManager. onViewCreated looks up the views and attaches the listeners, then asks for a
 * generated account and reads the guide flag. The IME "done" action and the register button both
 * lead to prepareRegister, which calls requestRegister only when every check passes. The "tgzh"
 * account prefix links the clear-field listener and the post-registration image dialog, and both
 * apply only to generated accounts.
 */
package com.lanrato.h5gamessdk.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.view.AccountImageDialog;
import com.lanrato.h5gamessdk.view.SQCheckBox;
import com.lanrato.h5gamessdk.view.SQEditText;
import com.lanrato.h5gamessdk.view.SQPasswordEditText;
import com.lanrato.h5gamessdk.view.SQToolbar;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;
import com.branefen.baselibs.utils.SoftKeyBordUtils;
import com.branefen.baselibs.utils.StringVerifyUtil;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RapidRegistrationFragment extends BaseFragment {

    /**
     * The generated password is this prefix plus a six-digit random number.
     */
    private static final String PROFIX_AUTO_PWD = "tg";
    /**
     * Any account that starts with this prefix is treated as generated, including one the user
     * typed.
     */
    private static final String PROFIX_AUTO_ACCOUNT = "tgzh";

    /**
     * Set to true in the arguments by RegistrationGuideFragment; handleFromRegisterGuide reads it.
     */
    public static final String IS_FROM_REGISTER_GUIDE_KEY = "is_from_register_guide";

    private boolean isFromRegisterGuide = false; // 是否通过注册指引页打开当前页

    private SQEditText accountEditText;
    private SQPasswordEditText passwordEditText;
    private SQCheckBox checkBox;
    private View registerButton;
    private SQToolbar toolbar;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up by resource name at runtime, so the layout must use these exact id
        // names.
        toolbar = view.findViewById(ResourceMan.getResourceId(requireContext(), "toolbar"));
        accountEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "account_edit"));
        passwordEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "password_edit"));
        checkBox = view.findViewById(ResourceMan.getResourceId(requireContext(), "agree_agreement"));
        registerButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "register"));

        toolbar.setNavigationListener(v -> {
            // The listener removes itself before navigating, so a second tap during the transition
            // does nothing.
            toolbar.setNavigationListener(null);  //解除回调引用
            SDKFragmentManager.getInstance().goBack(requireActivity());
        });
        toolbar.showLogo(AccountManager.getInstance().isShowLogo());

        // Submitting from the keyboard runs the same checks as the button but does not send the
        // REGISTER_CLICKED report.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                prepareRegister();
                return true;
            }
            return false;
        });

        // 注册同意条款的提示文案和事件
        final String agreeAgreementText = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_agree_agreement_text"));
        final String userAgreementLabel = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_user_agreement_label"));
        final String privateAgreementLabel = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_private_agreement_label"));
        // The clicked text is compared with the same label strings passed to setText below, so
        // those strings must match exactly.
        checkBox.setOnTextClickListener(clickText -> {
            if (TextUtils.equals(clickText, userAgreementLabel)) {
                AgreementManager.getInstance().showUserAgreementView(requireContext());
            } else if (TextUtils.equals(clickText, privateAgreementLabel)) {
                AgreementManager.getInstance().showPrivateAgreementView(requireContext());
            }
        });

        // Each change of the checkbox state is reported, with the new state sent as the text
        // "true" or "false".
        checkBox.setOnCheckedStateListener(checked -> {
            Map<String, String> extra = new HashMap<>();
            extra.put("isChecked", String.valueOf(checked));
            AppQualityManager.report(AppQualityEvent.AGREEMENT_CHECKED_OR_CANCELED, extra);
        });

        checkBox.setText(agreeAgreementText, userAgreementLabel, privateAgreementLabel);

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppQualityManager.report(AppQualityEvent.REGISTER_CLICKED);
                prepareRegister();
            }
        });

        // When a generated account is cleared, the generated password is cleared with it, so it is
        // not left paired with a different account.
        accountEditText.setOnEditTextCleanListener(originalText -> {
            if (isAutoSetAccount(originalText)) {
                passwordEditText.setText("");
            }
        });

        accountEditText.requestEditFocus();

        AppQualityManager.report(AppQualityEvent.LOGIN_RAPID_REGISTRATION_DIALOG_SHOWN);
        requestAutoSetAccount();

        handleFromRegisterGuide();
    }

    private void handleFromRegisterGuide() {
        // The flag is false when there are no arguments or the key is missing.
        isFromRegisterGuide = (getArguments() != null && getArguments().getBoolean(IS_FROM_REGISTER_GUIDE_KEY, false));
        Logger.i("handleFromRegisterGuide() 是否通过注册指引页打开当前页？" + isFromRegisterGuide);
        // The close button is enabled only when the guide page opened this one.
        toolbar.setCloseEnabled(isFromRegisterGuide);
        toolbar.setCloseListener(v -> {
            toolbar.setCloseListener(null);  //解除回调引用

            // Each goBack pops one entry while more than one remains, so two calls leave both this
            // page and the guide page below it. The agreement box is unchecked first.
            if (isFromRegisterGuide) {
                clearAgreementCheckedState();

                FragmentActivity activity = requireActivity();
                SDKFragmentManager.getInstance().goBack(activity);
                SDKFragmentManager.getInstance().goBack(activity);
            }
        });
    }

    private void clearAgreementCheckedState() {
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
    }

    private void gotoPhoneLogin() {
        SDKFragmentManager.getInstance().goFragmentView(requireActivity(), SDKFragmentManager.PHONE_LOGIN);
    }

    /**
     * The check is on the prefix only. For example, "tgzh123" matches, while "" and "abc" do not.
     */
    private boolean isAutoSetAccount(String account) {
        return !TextUtils.isEmpty(account) && account.startsWith(PROFIX_AUTO_ACCOUNT);
    }

    private void requestAutoSetAccount() {
        // 当前账号栏是否已经输入内容
        final String account = accountEditText.getEditText();
        // The request is skipped when the user has already typed an account.
        if (!TextUtils.isEmpty(account)) {
            return;
        }

        LoginManager.getInstance().getAutoSetAccount(requireActivity(), new SDKCallback() {
            @Override
            public void onFinished(String info) {
                Logger.i("requestAutoSetAccount callback info:" + info);
                try {
                    // A reply without an "account" key throws JSONException, and then nothing is
                    // filled.
                    JSONObject jsonObject = new JSONObject(info);
                    final String account = jsonObject.getString("account");
                    if (!TextUtils.isEmpty(account)) {
                        // The callback's thread is not assumed, so the fields are updated on the
                        // UI thread.
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 当前账号栏是否已经输入内容
                                final String account2 = accountEditText.getEditText();
                                // The field is checked again because the user may have typed while
                                // the request was in progress, and typed text is never
                                // overwritten.
                                if (!TextUtils.isEmpty(account2)) {
                                    return;
                                }

                                // 自动填充账号
                                accountEditText.setText(account);
                                // The cursor goes after the filled account. The password set next
                                // is "tg" plus 100000 + nextInt(900000), which is between 100000
                                // and 999999; for example, 42 gives "tg100042". It is always 8
                                // characters, so it passes the length check in prepareRegister.
                                accountEditText.setSelection(account.length());

                                // 自动填充密码
                                passwordEditText.setText(PROFIX_AUTO_PWD + (100000 + new SecureRandom().nextInt(900000)));
                            }
                        });
                    }
                } catch (JSONException e) {
                    // On a parse failure only the stack trace is printed, and both fields stay as
                    // they were.
                    e.printStackTrace();
                }
            }

            // On failure the fields stay empty, and the user fills them in by hand.
            @Override
            public void onFailure() {
            }
        });
    }

    /**
     * The checks run in a fixed order, and only the first failing one shows its toast. The
     * agreement box is checked last, so its toast and report appear only when the input itself is
     * valid.
     */
    private void prepareRegister() {
        final String account = accountEditText.getEditText();
        if (StringVerifyUtil.isEmpty(account)) {
            SDKUtil.showToastById(requireActivity(), ResourceMan.getStringId(requireContext(), SDKAppManager.getInstance().getResName("SDK_ACCOUNT_EMPTY")));
            return;
        }

        final String password = passwordEditText.getEditText();
        if (StringVerifyUtil.isEmpty(password)) {
            SDKUtil.showToastById(requireActivity(), ResourceMan.getStringId(requireContext(), SDKAppManager.getInstance().getResName("SDK_PWD_EMPTY")));
            return;
        }

        // Lengths are measured after trimming. For example, " ab " trims to "ab" (2 characters)
        // and gets the format toast. The account and password lengths share that same toast.
        if (account.trim().length() < 4) {
            SDKUtil.showToastById(requireActivity(), ResourceMan.getStringId(requireContext(), SDKAppManager.getInstance().getResName("SDK_ACCOUNT_PWD_FORMAT_INCORRECT")));
            return;
        }

        if (password.trim().length() < 6) {
            SDKUtil.showToastById(requireActivity(), ResourceMan.getStringId(requireContext(), SDKAppManager.getInstance().getResName("SDK_ACCOUNT_PWD_FORMAT_INCORRECT")));
            return;
        }

        // The soft keyboard is hidden before the toast, and the failure is reported as unchecked
        // agreement.
        if (!checkBox.isChecked()) {
            SoftKeyBordUtils.hideSoftInput(requireActivity());
            SDKUtil.showToastByName(requireActivity(), "sq_h5_sdk_agree_agreement_tips");
            AppQualityManager.report(AppQualityEvent.LOGIN_FAILED_AGREEMENT_AND_POLICY_UNCHECKED);
            return;
        }

        // The untrimmed values are passed on, so any surrounding spaces reach the request.
        requestRegister(account, password);
    }

    private void requestRegister(final String account, final String password) {
        // Only the account and password are sent; the three other string arguments are empty.
        LoginManager.getInstance().register(requireActivity(), account, "", "", "", password, new SDKCallback() {
            @Override
            public void onFinished(String info) {
                // The host activity is finished before the dialog is built, so the dialog uses the
                // context held by SDKAppManager instead of this fragment's activity.
                requireActivity().finish();

                // Only generated accounts get the dialog showing the new account and password.
                if (isAutoSetAccount(account)) {
                    AppQualityManager.report(AppQualityEvent.REGISTER_SUCCESS_SAVE_ACCOUNT_IMAGE);
                    // If SDKAppManager holds no context, the dialog is skipped; the cast below
                    // requires that context to be an Activity.
                    if (SDKAppManager.getInstance().getContext() != null) {
                        ((Activity) SDKAppManager.getInstance().getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AccountImageDialog imageDialog = new AccountImageDialog(SDKAppManager.getInstance().getContext());
                                imageDialog.showDialog();
                                imageDialog.setAccountInfo(account, password);
                                imageDialog.setTipsState(1);
                            }
                        });
                    }
                }
            }

            // A failed registration leaves the screen open with the input unchanged.
            @Override
            public void onFailure() {
            }
        });
    }
}
