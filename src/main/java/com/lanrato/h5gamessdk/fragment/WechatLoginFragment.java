/*
 * Shows a login screen whose main button starts Wechat authorization, but only after the user
 * ticks an agreement checkbox. onAttach casts the host context to OnWechatLoginListener, so the
 * hosting activity must implement that interface. onViewCreated finds the views by resource name
 * and wires them up: the login button goes to prepareWechatLogin, the checkbox's linked labels
 * open agreement pages through AgreementManager, and the other-way button goes to the host
 * callback. An auth code from Wechat.auth is handed to LoginManager.wechatLogin, and a finished
 * login closes the host activity.
 */
package com.lanrato.h5gamessdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.view.SQCheckBox;
import com.lanrato.h5gamessdk.view.SQToolbar;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;
import com.galrotor.component.third.wechat.wechat.OnAuthListener;
import com.galrotor.component.third.wechat.wechat.Wechat;
import com.galrotor.component.third.wechat.wechat.request.AuthRequest;

public class WechatLoginFragment extends BaseFragment {

    /**
     * Set in onAttach and used by the other-login-way click handler, so it relies on the host
     * activity implementing the interface.
     */
    private OnWechatLoginListener wechatLoginListener;

    private View wechatLoginButton;
    private SQCheckBox checkBox;
    private View otherLoginWayButton;

    /**
     * Lets the host activity switch to another login screen when the user gives up on this one.
     */
    public interface OnWechatLoginListener {
        void onOtherLoginWayClick();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement OnWechatLoginListener makes this cast throw
        // ClassCastException during attach.
        wechatLoginListener = (OnWechatLoginListener) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // View ids are looked up by name through ResourceMan, so renaming an id in the layout
        // means changing these strings too.
        SQToolbar toolbar = view.findViewById(ResourceMan.getResourceId(getContext(), "toolbar"));
        wechatLoginButton = view.findViewById(ResourceMan.getResourceId(getContext(), "wechat_login"));
        checkBox = view.findViewById(ResourceMan.getResourceId(getContext(), "agree_agreement"));
        otherLoginWayButton = view.findViewById(ResourceMan.getResourceId(getContext(), "other_login_way"));

        // The toolbar logo follows the global flag that AccountManager.setLogoModel sets.
        toolbar.showLogo(AccountManager.getInstance().isShowLogo());

        wechatLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareWechatLogin();
            }
        });

        String agreeAgreementText = getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_agree_agreement_text"));
        String userAgreementLabel = getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_user_agreement_label"));
        String privateAgreementLabel = getString(ResourceMan.getStringId(getContext(), "sq_h5_sdk_private_agreement_label"));
        // A tapped span counts only if its text equals one of the two label strings that are also
        // passed to setText below. Both therefore come from the same resources, and a tap on any
        // other text does nothing.
        checkBox.setOnTextClickListener(clickText -> {
            if (TextUtils.equals(clickText, userAgreementLabel)) {
                AgreementManager.getInstance().showUserAgreementView(getContext());
            } else if (TextUtils.equals(clickText, privateAgreementLabel)) {
                AgreementManager.getInstance().showPrivateAgreementView(getContext());
            }
        });
        checkBox.setText(agreeAgreementText, userAgreementLabel, privateAgreementLabel);
        otherLoginWayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticking the box before leaving means the user must agree again on returning to
                // this screen.
                clearAgreementCheckedState();
                wechatLoginListener.onOtherLoginWayClick();
            }
        });
    }

    private void clearAgreementCheckedState() {
        // Guards against a call before onViewCreated has assigned the checkbox.
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
    }

    private void prepareWechatLogin() {
        // Without agreement the flow stops here: it shows a toast and reports a quality event, and
        // no authorization request is sent.
        if (!checkBox.isChecked()) {
            SDKUtil.showToastByName(requireActivity(), "sq_h5_sdk_agree_agreement_tips");
            AppQualityManager.report(AppQualityEvent.LOGIN_FAILED_AGREEMENT_AND_POLICY_UNCHECKED);
            return;
        }
        // Starts authorization with a default AuthRequest; the three callbacks report success with
        // a code, cancellation, or an int error code.
        Wechat.auth(requireContext(), new AuthRequest(), new OnAuthListener() {
            @Override
            public void onSuccess(String code) {
                // The one-time auth code goes to LoginManager; only onFinished closes the
                // activity, so on failure the user stays on this screen.
                LoginManager.getInstance().wechatLogin(requireActivity(), code, new SDKCallback() {
                    @Override
                    public void onFinished(String info) {
                        requireActivity().finish();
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
                int resId = ResourceMan.getStringId(requireContext(), "sq_h5_sdk_wechat_unknown_error_msg_format");
                // getString with a format argument puts errorCode into the placeholder of the
                // named format resource before the toast shows it.
                String text = getString(resId, errorCode);
                CommonUtils.showToast(requireContext(), text);
            }
        });
    }
}
