/*
 * Drives the account-and-password login page. onViewCreated finds its views by resource name,
 * fills the form from the first cached account, and wires the buttons either to navigation helpers
 * or to prepareLogin. prepareLogin and wechatLogin both stop unless isAgreementAgreed passes, then
 * hand off to LoginManager or Wechat.auth. The accountInfo list is shared by the form prefill, the
 * drop-down popup that showAccountList builds once, and doDeleteAccount, which keeps that list,
 * AccountManager and the adapter in step. Quality events are reported on resume, on clicks, and on
 * the first input change counted after each resume.
 */
package com.lanrato.h5gamessdk.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.lanrato.gamessdk.modules.login.ThirdLoginManager;
import com.lanrato.h5gamessdk.activity.SDKLoginActivity;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.Account;
import com.lanrato.h5gamessdk.view.AccountListAdapter;
import com.lanrato.h5gamessdk.view.SQAccountListPopupWindow;
import com.lanrato.h5gamessdk.view.SQAlertDialog;
import com.lanrato.h5gamessdk.view.SQCheckBox;
import com.lanrato.h5gamessdk.view.SQEditText;
import com.lanrato.h5gamessdk.view.SQPasswordEditText;
import com.lanrato.h5gamessdk.view.SQToolbar;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.SDKUtil;
import com.branefen.baselibs.utils.SoftKeyBordUtils;
import com.branefen.baselibs.utils.StringVerifyUtil;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.component.third.wechat.wechat.OnAuthListener;
import com.galrotor.component.third.wechat.wechat.Wechat;
import com.galrotor.component.third.wechat.wechat.request.AuthRequest;

import java.util.ArrayList;
import java.util.List;

public class AccountLoginFragment extends BaseFragment {


    /**
     * 缓存的账号列表
     */
    protected List<Account> accountInfo = new ArrayList<>();

    private SQEditText accountEditText;
    private SQPasswordEditText passwordEditText;
    private Button loginButton;

    /**
     * 是否是微信登录模式
     */
    private final boolean hasWechatLogin;

    /**
     * 是否可以显示其他登录方式
     */
    private final boolean canShowOtherLoginWay;

    /**
     * Read once when the fragment is constructed. Values 1 and 2 turn on the wechat button: 1
     * reopens SDKLoginActivity, and 2 runs Wechat.auth in place.
     */
    private final int loginModel = AccountManager.getInstance().getLoginModel();
    private SQAccountListPopupWindow accountListPopupWindow;
    private View forgetPasswordButton;
    private View rapidRegistrationButton;
    private View phoneLoginButton;
    private View wechatLoginButton;
    private SQCheckBox checkBox;
    private AccountListAdapter accountListAdapter;

    private View divider;
    private View otherLoginWayFrame;

    /**
     * Counts text changes in either field since the last onResume. Only the step to 1 reports an
     * event.
     */
    private int hasAccountInputEventFalg;

    /**
     * Both flags come from loginModel alone, so they stay fixed for the fragment's life. For
     * example, loginModel 2 makes both true, and isMaxHeight then asks BaseFragment for the taller
     * dialog.
     */
    public AccountLoginFragment() {
        hasWechatLogin = (loginModel == 1 || loginModel == 2);
        canShowOtherLoginWay = hasWechatLogin;
    }

    /**
     * BaseFragment.onCreateView reads this to choose the max height and background, so the extra
     * login row has room.
     */
    @Override
    protected boolean isMaxHeight() {
        return canShowOtherLoginWay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the initial empty list with AccountManager's list. Later code still checks it
        // for null before indexing.
        accountInfo = AccountManager.getInstance().getAccountsList();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every view id is resolved at runtime from its resource name, so the layout must define
        // each of these names.
        SQToolbar toolbar = view.findViewById(ResourceMan.getResourceId(requireContext(), "toolbar"));

        accountEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "account_edit"));
        passwordEditText = view.findViewById(ResourceMan.getResourceId(requireContext(), "password_edit"));
        checkBox = view.findViewById(ResourceMan.getResourceId(requireContext(), "agree_agreement"));
        forgetPasswordButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "forget_password"));
        loginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "login"));
        rapidRegistrationButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "rapid_registration"));
        phoneLoginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "phone_login"));
        divider = view.findViewById(ResourceMan.getResourceId(requireContext(), "divider"));
        otherLoginWayFrame = view.findViewById(ResourceMan.getResourceId(requireContext(), "other_login_way_frame"));
        wechatLoginButton = view.findViewById(ResourceMan.getResourceId(requireContext(), "wechat_login"));

        toolbar.showLogo(AccountManager.getInstance().isShowLogo());

        String agreeAgreementText = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_agree_agreement_text"));
        String userAgreementLabel = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_user_agreement_label"));
        String privateAgreementLabel = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_private_agreement_label"));
        // The checkbox reports the label text that was tapped. Matching works only because the
        // same label strings are passed to setText below.
        checkBox.setOnTextClickListener(clickText -> {
            if (TextUtils.equals(clickText, userAgreementLabel)) {
                AgreementManager.getInstance().showUserAgreementView(requireContext());
            } else if (TextUtils.equals(clickText, privateAgreementLabel)) {
                AgreementManager.getInstance().showPrivateAgreementView(requireContext());
            }
        });
        checkBox.setText(agreeAgreementText, userAgreementLabel, privateAgreementLabel);

        forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unticks the agreement before leaving the page.
                clearAgreementCheckedState();
                gotoForgetPassword();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareLogin();
            }
        });

        rapidRegistrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearAgreementCheckedState();
                gotoRapidRegistration();
            }
        });

        phoneLoginButton.setOnClickListener((View.OnClickListener) v -> {
            clearAgreementCheckedState();
            gotoPhoneLogin();
        });

        // Marks the drop-down icon as selected while the list is open. The popup's dismiss
        // listener clears it again.
        accountEditText.setActionClickListener(v -> {
            accountEditText.setActionSelected(true);
            showAccountList();
        });

        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyInputEvent();
            }
        });
        accountEditText.requestEditFocus();

        // Done on the password keyboard submits the same way as the login button. Returning true
        // consumes the action, and other actions fall through to default handling.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                prepareLogin();
                return true;
            }
            return false;
        });
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                notifyInputEvent();
            }
        });

        // Prefills from the first cached account and puts the cursor after its name.
        if (accountInfo != null && !accountInfo.isEmpty()) {
            Account account = accountInfo.get(0);
            accountEditText.setText(account.getName());
            accountEditText.setSelection(account.getName().length());
            passwordEditText.setText(account.getPwd());
        }
        // The drop-down is enabled only with two or more cached accounts. With exactly one, the
        // form already shows it, so the list would add nothing.
        accountEditText.setActionEnabled(accountInfo != null && accountInfo.size() > 1);

        // When isNoFastReg is set, rapid registration and the divider are hidden and phone login
        // is shown.
        if (AccountManager.getInstance().isNoFastReg()) {
            processLoginView(rapidRegistrationButton, true);
            processLoginView(phoneLoginButton, false);
            processLoginView(divider, true);
        }

        if (canShowOtherLoginWay) {
            otherLoginWayFrame.setVisibility(View.VISIBLE);
            if (hasWechatLogin) {
                wechatLoginButton.setVisibility(View.VISIBLE);
                wechatLoginButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Mode 1 unticks the agreement and moves to SDKLoginActivity. Mode 2 runs
                        // the in-place auth. Any other value does nothing.
                        switch (loginModel) {
                            case 1:
                                clearAgreementCheckedState();
                                gotoWechatLogin();
                                break;
                            case 2:
                                wechatLogin();
                                break;
                            default:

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

    /**
     * Needs the agreement ticked. Wechat.auth returns an authorization code, and
     * LoginManager.wechatLogin logs in with it; the host activity is finished only when that call
     * reports success. Cancel is silent, and a failure shows a toast carrying the numeric failure
     * code.
     */
    private void wechatLogin() {
        if (!isAgreementAgreed()) {
            return;
        }
        // Held here: the answers may come after the page has left its activity.
        final FragmentActivity activity = requireActivity();
        Wechat.auth(activity, new AuthRequest(), new OnAuthListener() {
            @Override
            public void onSuccess(String authorizationCode) {
                LoginManager.getInstance().wechatLogin(activity, authorizationCode, new SDKCallback() {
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
            public void onFailure(int code) {
                // The int code is passed as the format argument of the resource string.
                int resId = ResourceMan.getStringId(activity, "sq_h5_sdk_wechat_unknown_error_msg_format");
                String text = activity.getString(resId, code);
                CommonUtils.showToast(activity, text);
            }
        });
    }

    /**
     * Null-safe visibility switch: true maps to GONE and false to VISIBLE.
     */
    private void processLoginView(View view, boolean isHide) {
        if (view == null) {
            return;
        }
        view.setVisibility(isHide ? View.GONE : View.VISIBLE);
    }

    /**
     * Hides the keyboard first so the list is not covered. The adapter and popup are built on the
     * first call only and reused afterwards; width and height are set again on every showing, with
     * the width matching the account field.
     */
    private void showAccountList() {
        SoftKeyBordUtils.hideSoftInput(requireActivity());
        if (accountListPopupWindow == null) {
            // The delete icon on a row asks for confirmation instead of removing the account at
            // once.
            accountListAdapter = new AccountListAdapter(requireContext(), accountInfo, position -> {
                if (accountInfo != null && !accountInfo.isEmpty()) {
                    Logger.d("del account:" + accountInfo.get(position).getName());
                    showAccountDelectConfirmDialog(position);
                }
            });
            accountListPopupWindow = new SQAccountListPopupWindow(requireContext(), accountListAdapter);
            accountListPopupWindow.setOnItemClickListener((parent, view, position, id) -> {
                accountListPopupWindow.dismiss();
                // An exception from the lookup, such as a position past the end of the list, is
                // printed and the form is left unchanged.
                try {
                    Account account = accountInfo.get(position);
                    accountEditText.setText(account.getName());
                    accountEditText.setSelection(accountEditText.getEditText().length());
                    passwordEditText.setText(account.getPwd());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            });
            accountListPopupWindow.setOnDismissListener(() -> accountEditText.setActionSelected(false));
        }
        accountListPopupWindow.setWidth(accountEditText.getWidth());
        int accountListHeightResId = ResourceUtils.getDimenId(requireContext(), "sq_h5_sdk_account_list_height");
        int accountListHeight = requireContext().getResources().getDimensionPixelSize(accountListHeightResId);
        accountListPopupWindow.setHeight(accountListHeight);
        // A focusable popup takes input focus, so the back key dismisses it, which also clears the
        // action-selected state.
        accountListPopupWindow.setFocusable(true);
        accountListPopupWindow.showAsDropDown(accountEditText);
    }

    /**
     * 弹出删除账号确认窗口
     */
    private void showAccountDelectConfirmDialog(final int position) {
        // Neither the back key nor an outside touch can close the dialog, so it ends only through
        // its two buttons, and only the positive one deletes.
        SQAlertDialog dialog = new SQAlertDialog(requireContext())
                .setMessage("确定删除账号吗？")
                .setNegativeButton("取消", (dialog1, which) -> dialog1.dismiss())
                .setPositiveButton("确定", (dialog1, which) -> {
                    dialog1.dismiss();
                    doDeleteAccount(position);
                });
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * 执行删除账号操作
     */
    private void doDeleteAccount(int position) {
        // The account is taken by position before anything changes; the list removal that follows
        // is by object.
        Account account = accountInfo.get(position);
        // 删除账号
        // 1.删除账号列表中的
        // 2.如果删除的和当前输入框上的账号一致，清空输入框，若不一致，则输入框无响应
        // 3.如果删除后，当前账号数量为1，则document UI上的下拉框不显示
        // 4.如果删除后，当前账号数量为0，则删除下列账号列表视图
        String cuurentAccount = accountEditText.getEditText().trim();
        // Compares the trimmed field text with the account's name, so an entry that differs only
        // in surrounding spaces still counts as a match.
        if (cuurentAccount.equals(account.getName())) {
            Logger.i("检测到删除的和显示的账号一致：" + cuurentAccount);
            accountEditText.setText("");
            passwordEditText.setText("");
        }
        // Removes the account from AccountManager and from the local list, then tells the adapter
        // which row went.
        AccountManager.getInstance().removeAccount(account);
        accountInfo.remove(account);
        accountListAdapter.notifyItemRemovedChanged(position);
        // Example: deleting one of 3 accounts leaves 2, so the popup stays open and the drop-down
        // stays enabled. Deleting one of 2 leaves 1, so the popup closes and the remaining account
        // is filled in.
        if (accountInfo.isEmpty()) {
            accountEditText.setText("");
            passwordEditText.setText("");
            accountListPopupWindow.dismiss();
        } else if (accountInfo.size() <= 1) {
            accountListPopupWindow.dismiss();
            accountEditText.setActionEnabled(false);
            Account lastAccount = accountInfo.get(0);
            accountEditText.setText(lastAccount.name);
            passwordEditText.setText(lastAccount.pwd);
        } else {
            accountEditText.setActionEnabled(true);
        }
    }

    /**
     * 打开忘记密码界面
     */
    private void gotoForgetPassword() {
        // Starts from the platform's forget-password URL and lets UrlManager append its common
        // parameters. The typed account is then added as login_account, and the page opens in the
        // SDK web view with a localized title.
        String forgetPwdUrl = UrlManager.getPlatformUrl().forgetPwdUrl();
        String temp = Uri.parse(forgetPwdUrl).buildUpon().toString();
        temp = UrlManager.getInstance().appendParams2WebUrl(getContext(), temp, false);
        Uri.Builder builder = Uri.parse(temp).buildUpon();
        // 添加账户字段，作为web页面上账号的默认值
        if (!temp.contains("login_account=")) {
            builder.appendQueryParameter("login_account", accountEditText.getEditText());
        }

        String title = getString(ResourceMan.getStringId(requireContext(), "sq_h5_sdk_forget_password"));
        UrlManager.getInstance().startWebView(getActivity(), builder.toString(), title, null);

        AppQualityManager.report(AppQualityEvent.FORGET_PASSWORD_CLICKED);
    }

    /**
     * 快捷注册界面
     */
    private void gotoRapidRegistration() {
        SDKFragmentManager.getInstance().goFragmentView(requireActivity(), 7);
    }

    /**
     * When ThirdLoginManager supports it, opens SDKLoginActivity with is_return true and finishes
     * this activity. Otherwise it steps back through SDKFragmentManager.
     */
    private void gotoPhoneLogin() {
        if (ThirdLoginManager.getInstance().isSupport()) {
            FragmentActivity activity = requireActivity();
            Intent intent = new Intent(activity, SDKLoginActivity.class);
            intent.putExtra("is_return", true);
            activity.startActivity(intent);
            activity.finish();
        } else {
            SDKFragmentManager.getInstance().goBack(requireActivity());
        }
    }

    /**
     * Same hand-off as phone login, but with is_return false and no support check.
     */
    private void gotoWechatLogin() {
        FragmentActivity activity = requireActivity();
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtra("is_return", false);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * 准备登录游戏
     */
    private void prepareLogin() {
        // Reported before the throttle check, so rapid repeat taps are still counted.
        AppQualityManager.report(AppQualityEvent.LOGIN_CLICKED);
        if (SDKUtil.isFastClick()) {
            Logger.w("点击登录太快了");
            return;
        }
        Logger.i("点击登录请求发出");
        String account = accountEditText.getEditText();
        // Checks run in order: account, then password, then agreement. The first one that fails
        // shows its toast and stops the login.
        if (StringVerifyUtil.isEmpty(account)) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_ACCOUNT_EMPTY"));
            return;
        }

        String password = passwordEditText.getEditText();
        if (StringVerifyUtil.isEmpty(password)) {
            SDKUtil.showToastByName(getActivity(), SDKAppManager.getInstance().getResName("SDK_PWD_EMPTY"));
            return;
        }

        if (!isAgreementAgreed()) {
            return;
        }
        // The fourth argument is an empty string, and the callback does nothing here.
        LoginManager.getInstance().normalLogin(requireActivity(), account, password, "", new SDKCallback() {
            @Override
            public void onFinished(String info) {

            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Returns true at once when the box is ticked. Otherwise it hides the keyboard, shows the
     * agreement toast, reports the unchecked event and returns false.
     */
    private boolean isAgreementAgreed() {
        if (checkBox.isChecked()) {
            return true;
        }
        SoftKeyBordUtils.hideSoftInput(requireActivity());
        SDKUtil.showToastByName(requireActivity(), "sq_h5_sdk_agree_agreement_tips");
        AppQualityManager.report(AppQualityEvent.LOGIN_FAILED_AGREEMENT_AND_POLICY_UNCHECKED);
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the counter means each showing of the page reports the input event at most
        // once.
        hasAccountInputEventFalg = 0;
        AppQualityManager.report(AppQualityEvent.LOGIN_ACCOUNT_LOGIN_DIALOG_SHOWN);
    }

    /**
     * Null-safe, so it does nothing if the checkbox was never found.
     */
    private void clearAgreementCheckedState() {
        if (checkBox != null) {
            checkBox.setChecked(false);
        }
    }

    /**
     * Example: typing "ab" raises the count to 1 and then 2, so only one event is sent until the
     * next onResume.
     */
    private void notifyInputEvent() {
        hasAccountInputEventFalg++;
        if (hasAccountInputEventFalg == 1) {
            AppQualityManager.report(AppQualityEvent.LOGIN_INPUT_ACCOUNT);
        }
    }
}
