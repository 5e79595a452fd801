/*
 * Shows a sign-in page whose single action runs DouYin authorization and then a server login. A
 * tap on the login button first passes the agreement checkbox check. Only if the box is ticked
 * does DouYin.auth start, and the code it returns goes to LoginManager.douyinLogin, whose success
 * finishes the hosting activity. The checkbox text links the two agreement labels to their
 * agreement views, and each resume reports a dialog-shown quality event.
 */
package com.lanrato.h5gamessdk.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.view.SQCheckBox;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;
import com.branefen.baselibs.utils.SoftKeyBordUtils;
import com.galrotor.component.third.douyin.DouYin;
import com.galrotor.component.third.douyin.OnAuthListener;

public class DouyinLoginFragment extends BaseFragment {
    private SQCheckBox checkBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view's layout height is replaced by the dimension resource read below, so the
        // page takes that fixed height whatever its layout says; a null view from the base class
        // is returned unchanged.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int height = getResources().getDimensionPixelOffset(ResourceMan.getDimenId(inflater.getContext(), "sq_h5_sdk_douyin_login_dialog_height"));
        if (view != null) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.height = height;
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View douyinLoginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "douyin_login"));
        checkBox = view.findViewById(ResourceMan.getResourceId(requireContext(), "agree_agreement"));
        douyinLoginButton.setOnClickListener(v -> douyinLogin());
        String agreeAgreementText = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_agree_agreement_text"));
        String userAgreementLabel = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_user_agreement_label"));
        String privateAgreementLabel = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_private_agreement_label"));
        // Taps on the checkbox text are matched against the two label strings loaded above; text
        // matching neither label opens nothing.
        checkBox.setOnTextClickListener(clickText -> {
            if (TextUtils.equals(clickText, userAgreementLabel)) {
                AgreementManager.getInstance().showUserAgreementView(requireContext());
            } else if (TextUtils.equals(clickText, privateAgreementLabel)) {
                AgreementManager.getInstance().showPrivateAgreementView(requireContext());
            }
        });
        checkBox.setText(agreeAgreementText, userAgreementLabel, privateAgreementLabel);
    }


    private void douyinLogin() {
        // An unticked agreement ends the tap here, after the check has shown its tip and reported
        // the event.
        if (isAgreementNotAgreed()) {
            return;
        }
        // Held here: the answers may come after the page has left its activity.
        final FragmentActivity activity = requireActivity();
        DouYin.auth(activity, new OnAuthListener() {
            @Override
            public void onSuccess(String code) {
                // The authorization code from DouYin is handed to the SDK login; only its success
                // closes the activity, while a login failure or a user cancel leaves the page
                // open.
                LoginManager.getInstance().douyinLogin(activity, code, new SDKCallback() {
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
            public void onFailure(int errorCode, String errorMsg) {
                // Failures show the code in brackets followed by the message; for example, 42 and
                // "denied" give "[42]denied".
                String msg = "[" + errorCode + "]" + errorMsg;
                CommonUtils.showToast(activity, msg);
            }
        });

    }

    /**
     * Returns true, meaning stop, when the box is unticked; in that case it also hides the
     * keyboard, shows the agree tip and reports the unchecked-agreement event.
     */
    private boolean isAgreementNotAgreed() {
        if (!checkBox.isChecked()) {
            SoftKeyBordUtils.hideSoftInput(requireActivity());
            SDKUtil.showToastByName(requireActivity(), "sq_h5_sdk_agree_agreement_tips");
            AppQualityManager.report(AppQualityEvent.LOGIN_FAILED_AGREEMENT_AND_POLICY_UNCHECKED);
            return true;
        }
        return false;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reported on every resume, so coming back to this page from another screen counts as
        // another showing.
        AppQualityManager.report(AppQualityEvent.LOGIN_ACCOUNT_LOGIN_DIALOG_SHOWN);
    }
}
