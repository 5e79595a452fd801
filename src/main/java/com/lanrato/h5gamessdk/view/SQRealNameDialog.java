/*
 * Collects a user's name and ID-card number for real-name verification, checks their lengths
 * locally, and passes them to AntiAddictionManager, whose RealNameAuthCallBack results become
 * result codes for the registered DialogDismissCallback listeners. The views exist only after
 * onCreate runs initView, so calls to setState, setContent or setForce made earlier do not change
 * the UI. setState chooses one of five state codes, which decides whether the dialog can be
 * closed, which tip text appears and whether the customer-service button is shown. The close,
 * switch-account and Done actions all go through onClick or pop, which notify the same listeners.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.AntiAddictionManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.CustomerServiceManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQRealNameDialog extends BaseDialog implements View.OnClickListener{

    /**
     * Result codes passed to DialogDismissCallback.onDismiss: cancel comes from pop, success and
     * in-progress come from the verification callback, and coupon success is sent without
     * dismissing the dialog.
     */
    public static final int CODE_REALNAME_CANCEL = 0;
    public static final int CODE_REALNAME_SUCCESS = 1;
    public static final int CODE_COUPON_SEND_SUCCESS = 2;
    public static final int CODE_IN_REALNAME = 3;

    private final Context context;

    private View rootView;
    private SQToolbar toolbar;
    private SQEditText realNameEdit, idCardEdit;

    private TextView msgView;
    private View okView;
    private View switchView;
    private View contactCustomerServiceView;

    /**
     * Listeners notified with a result code; addDialogDismissCallback keeps this list free of null
     * and duplicate entries.
     */
    private final List<DialogDismissCallback> dismissCallbacks = new ArrayList<>();

    public SQRealNameDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
    }

    /**
     * The theme argument is ignored; the style always comes from the SDK_DIALOG_STYLE resource.
     */
    public SQRealNameDialog(Context context, int themeResId) {
        this(context);
    }

    public View getRootView(){
        return rootView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initView must run before setContentView because it is what creates rootView.
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        Window window = getWindow();
        if (window != null) {
            // Pan mode keeps the focused input visible above the soft keyboard without resizing
            // the layout.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    public void setContent(String content) {
        if (msgView != null) {
            msgView.setText(content);
        }
    }

    public void setLogoShow(boolean isShow){
        if(toolbar != null){
            toolbar.showLogo(isShow);
            toolbar.showTitle(!isShow);
        }
    }

    public void setSwitchViewShow(boolean isShow) {
        if (switchView != null) {
            switchView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setContactCustomerServiceViewShow(boolean isShow) {
        if (contactCustomerServiceView != null) {
            contactCustomerServiceView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A forced dialog hides the close action and ignores the back key. This only takes effect once
     * toolbar exists, so before onCreate neither the toolbar nor cancelability changes.
     */
    public void setForce(boolean isForce){
        if(toolbar != null){
            toolbar.setCloseEnabled(!isForce);
            setCancelable(!isForce);
        }
    }

    private void initView() {
        final Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        rootView = LayoutInflater.from(context).inflate(getLayoutResId(), null, false);

        toolbar = findView("toolbar");
        msgView = findView("text_realname_tips");
        okView = findView("btn_realname");
        switchView = findView("btn_switch");
        contactCustomerServiceView = findView("btn_contact_customer_service");
        realNameEdit = findView("realname_edit");
        idCardEdit = findView("idcard_edit");

        // Closing through the toolbar reports the event and then goes through pop, so listeners
        // receive CODE_REALNAME_CANCEL.
        toolbar.setCloseListener(v -> {
            AppQualityManager.report(AppQualityEvent.REAL_NAME_CLOSE_DIALOG);
            pop();
        });

        // Pressing Done on the ID-card keyboard submits the form by clicking the OK button; any
        // other action falls through to the default handling.
        idCardEdit.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE) {
                if(okView != null){
                    okView.performClick();
                }
                return true;
            }
            return false;
        });

        okView.setOnClickListener(this);

        if (switchView != null) {
            switchView.setOnClickListener(this);
        }

        if (contactCustomerServiceView != null) {
            contactCustomerServiceView.setOnClickListener(this);
        }

        setCanceledOnTouchOutside(false);

        setLogoShow(isShowLogo());
        // The switch button starts visible; callers can hide it later with setSwitchViewShow.
        setSwitchViewShow(true);
    }

    /**
     * Subclasses can override this method and getLayoutResId to change the logo choice and the
     * inflated layout.
     */
    protected boolean isShowLogo(){
        return AccountManager.getInstance().isShowLogo();
    }

    protected int getLayoutResId(){
        return ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_REALNAME"));
    }

    /**
     * Finds a view in rootView by resource name. The cast to T is unchecked, so the layout must
     * hold a view of the expected type under that name.
     */
    private  <T extends View> T findView(String res){
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }

    @Override
    public void onClick(View v) {
        if (v == switchView) {
            // pop notifies the cancel listeners and dismisses the dialog before the SDK logout
            // starts.
            pop();
            logout();
        } else if (v == contactCustomerServiceView) {
            gotoCustomerService(getContext());
        } else if (v == okView) {
            if (realNameEdit == null || idCardEdit == null) {
                return;
            }
            String name = realNameEdit.getEditText();
            String idCard = idCardEdit.getEditText();
            // On invalid input, checkParams has already shown a toast, and the method stops here
            // without sending a request.
            if (!checkParams(name, idCard) || context == null) {
                return;
            }

            AppQualityManager.report(AppQualityEvent.REAL_NAME_VERIFY);
            // Verification runs with the SDK's stored context rather than this dialog's. The
            // dialog stays open while the request runs, and only authenticating and authSuccess
            // close it.
            AntiAddictionManager.getInstance().realNameAuthRequest(SDKAppManager.getInstance().getContext(), false, name, idCard, new RealNameAuthCallBack() {
                @Override
                public void authenticating() {
                    dismiss();
                    // Here the dialog is dismissed first and listeners receive CODE_IN_REALNAME
                    // afterwards, the reverse of the order in pop.
                    notifyDialogDismissCallback(CODE_IN_REALNAME, "实名认证中。");
                }

                @Override
                public void authSuccess(String msg) {
                    AppQualityManager.report(AppQualityEvent.REAL_NAME_SUCCESS);
                    dismiss();
                    notifyDialogDismissCallback(CODE_REALNAME_SUCCESS, msg);
                }

                @Override
                public void authFail(String msg, Throwable t) {
                    // The failure is reported with the message and the throwable's text (empty
                    // when there is none), then shown as a toast while the dialog stays open for
                    // another try.
                    HashMap<String, String> extra = new HashMap<>();
                    extra.put("msg", msg);
                    extra.put("exception", t != null ? t.toString() : "");
                    AppQualityManager.report(AppQualityEvent.REAL_NAME_FAILED_OTHER_REASONS, extra);
                    CommonUtils.showToast(context, msg);
                }

                @Override
                public void couponSendSuccess(String msg) {
                    // A coupon notice reaches the listeners but leaves the dialog showing.
                    notifyDialogDismissCallback(CODE_COUPON_SEND_SUCCESS, msg);
                }
            });
        }
    }

    private static void gotoCustomerService(Context context) {
        if(context == null){
            return;
        }

        CustomerServiceManager.gotoCustomerService(context);
    }

    private void logout(){
        // Requires the context held by SDKAppManager to be an Activity, since sdkLogout receives
        // it through a cast.
        BaseGameSDKCallback callback = CallbackManager.getInstance().getCallback(6);
        new SQGamesSDKImpl().sdkLogout((Activity) SDKAppManager.getInstance().getContext(), callback);
    }

    /**
     * Checks in order and toasts at the first failure: the name must be present and at most 50
     * characters, and the ID card must be present and 15 to 18 characters inclusive. For example,
     * a 14-character ID fails and a 17-character one passes.
     */
    private boolean checkParams(String name, String idCard) {

        if (TextUtils.isEmpty(name)) {
            CommonUtils.showToast(context, "请填写您的姓名。");
            return false;
        }

        if (name.length() > 50) {
            CommonUtils.showToast(context, "请填写您正确的姓名。");
            return false;
        }

        if (TextUtils.isEmpty(idCard)) {
            CommonUtils.showToast(context, "请填写您的身份证号码。");
            return false;
        }

        if(idCard.length() > 18 || idCard.length() < 15){
            CommonUtils.showToast(context, "请检查身份证号码长度。");
            return false;
        }

        return true;
    }

    private void pop() {
        notifyDialogDismissCallback(CODE_REALNAME_CANCEL, "取消实名。");
        dismiss();
    }

    private void notifyDialogDismissCallback(int code, String msg) {
        if (dismissCallbacks.isEmpty()) {
            return;
        }

        // Iterates over a copy so a listener can add or remove listeners during onDismiss without
        // breaking the loop.
        ArrayList<DialogDismissCallback> callbacks = new ArrayList<>(dismissCallbacks);
        for (DialogDismissCallback callback : callbacks) {
            callback.onDismiss(code, msg);
        }
    }

    public void addDialogDismissCallback(DialogDismissCallback dismissCallback) {
        if (dismissCallback != null && !dismissCallbacks.contains(dismissCallback)) {
            dismissCallbacks.add(dismissCallback);
        }
    }

    public void removeDialogDismissCallback(DialogDismissCallback dismissCallback) {
        dismissCallbacks.remove(dismissCallback);
    }

    public interface DialogDismissCallback{
        void onDismiss(int code,  String msg);
    }

    public interface RealNameAuthCallBack {
        void authenticating();
        void authSuccess(String msg);
        void authFail(String msg, Throwable t);
        void couponSendSuccess(String msg);
    }

    // ============== 弹窗状态定义 start ====================
    //102：强制实名
    public static final int CODE_REALNAME_STATE_FORCE_LIMIT = 102;
    //阶段提示 103：非强制实名，登录提示
    public static final int CODE_REALNAME_STATE_LOGIN_ONCE = 103;
    //阶段提示 104：非强制实名，限制充值
    public static final int CODE_REALNAME_STATE_LIMIT_PAY = 104;

    //107：非强制实名，提示！请使用有效身份证进行认证。
    public static final int CODE_REALNAME_STATE_ZX_CANCEL = 107;

    //108：强制实名，提示！请使用有效身份证进行认证。
    public static final int CODE_REALNAME_STATE_ZX_FORCE = 108;

    private static final String TEXT_REALNAME_LABEL_FORCE = "根据相关政策规定，请您先完成实名认证后才能正常游戏或充值。";
    private static final String TEXT_REALNAME_LABEL_LOGIN_ONCE = "根据相关政策规定，未实名用户限玩1小时，请您尽快完成实名认证。";
    private static final String TEXT_REALNAME_LABEL_ZX = "实名认证失败，请使用有效身份证进行认证。";

    /**
     * Starts as the login-once state; setState replaces it even with codes that updateState does
     * not handle.
     */
    private int mState = CODE_REALNAME_STATE_LOGIN_ONCE;
    // ============== 弹窗状态定义 end ====================

    public int getState() {
        return mState;
    }

    /**
     * Stores the state and updates the UI; with resetInput both fields are also cleared. For
     * example, setState(108, true) after a failed attempt makes the dialog forced, shows the
     * invalid-ID text and the customer-service button, and empties both inputs.
     */
    public void setState(int state, boolean resetInput) {

        mState = state;
        updateState(state);

        if (resetInput) {
            //清空输入框
            if (realNameEdit != null) {
                realNameEdit.setText("");
            }
            if (idCardEdit != null) {
                idCardEdit.setText("");
            }
        }
    }

    /**
     * Codes 102 and 108 make the dialog forced; 104 reuses the forced text without forcing; 107
     * and 108 also show the customer-service button. Any code outside these five leaves the views
     * as they are.
     */
    private void updateState(int state) {
        switch (state) {
            case CODE_REALNAME_STATE_FORCE_LIMIT://强制实名
                setForce(true);
                setContent(TEXT_REALNAME_LABEL_FORCE);
                setContactCustomerServiceViewShow(false);
                break;

            case CODE_REALNAME_STATE_LOGIN_ONCE://提示
                setForce(false);
                setContent(TEXT_REALNAME_LABEL_LOGIN_ONCE);
                setContactCustomerServiceViewShow(false);
                break;

            case CODE_REALNAME_STATE_LIMIT_PAY://限制支付
                setForce(false);
                setContent(TEXT_REALNAME_LABEL_FORCE);
                setContactCustomerServiceViewShow(false);
                break;

            case CODE_REALNAME_STATE_ZX_CANCEL:
                setForce(false);
                setContent(TEXT_REALNAME_LABEL_ZX);
                setContactCustomerServiceViewShow(true);
                break;

            case CODE_REALNAME_STATE_ZX_FORCE:
                setForce(true);
                setContent(TEXT_REALNAME_LABEL_ZX);
                setContactCustomerServiceViewShow(true);
                break;
        }
    }
}
