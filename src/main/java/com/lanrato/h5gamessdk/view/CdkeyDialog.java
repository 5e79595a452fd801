/*
 * Asks the user identified by uid to enter a CD key, and stays up until the key is accepted or the
 * user switches accounts. Confirm sends the typed key with the uid to LoginManager.checkCdkey. On
 * success the activation listener is told and the dialog closes; on failure the returned message
 * is shown as a toast and the dialog stays open. Change account logs out through SQGamesSDKImpl
 * and closes the dialog.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lanrato.h5gamessdk.BaseGameSDKCallback;
import com.lanrato.h5gamessdk.SQGamesSDKImpl;
import com.lanrato.h5gamessdk.callback.CallbackManager;
import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.model.UserInformation;
import com.branefen.baselibs.utils.AllCapTransformationMethod;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.ResourceMan;

public class CdkeyDialog extends BaseDialog implements View.OnClickListener {

    private SQEditText cdkeyContentView;
    private View confirmButton;
    private View changeAccountButton;
    private final String uid;

    public CdkeyDialog(Context context, String uid) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.uid = uid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is chosen by SDK resource name and inflated through BaseDialog, so it gets
        // the fixed dialog size and the default font size.
        setContentView(ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_CDKEY")));

        SQToolbar toolbar = (SQToolbar)findView("toolbar");
        cdkeyContentView = (SQEditText)findView("cdkey_content");
        confirmButton = findView("confirm");
        changeAccountButton = findView("change_account");

        confirmButton.setOnClickListener(this);
        changeAccountButton.setOnClickListener(this);

        cdkeyContentView.setTransformationMethod(AllCapTransformationMethod.newInstance());

        toolbar.showLogo(AccountManager.getInstance().isShowLogo());

        // Neither back nor an outside tap closes the dialog, so a successful confirm or change
        // account are the only exits.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    private View findView(String res) {
        return findViewById(ResourceMan.getResourceId(getContext(), res));
    }

    @Override
    public void onClick(View view) {
        if (view == confirmButton) { // 确认
            checkCdkey();
        } else if (view == changeAccountButton) { // 切换账号
            // Sets the login flag before logging out, then passes the callback registered under id
            // 6 in CallbackManager to sdkLogout. The context held by SDKAppManager must be an
            // Activity, or the cast fails.
            UserInformation.getInstance().setLogin(true);
            BaseGameSDKCallback baseGameSDKCallback = CallbackManager.getInstance().getCallback(6);
            new SQGamesSDKImpl().sdkLogout((Activity)SDKAppManager.getInstance().getContext(), baseGameSDKCallback);
            dismiss();
        }
    }

    /**
     * The key is sent exactly as read from the edit text, and any checking of it is left to
     * LoginManager.
     */
    private void checkCdkey() {
        String cdkey = cdkeyContentView.getEditText();
        LoginManager.getInstance().checkCdkey(uid, cdkey, new BaseGameSDKCallback() {
            @Override
            public void onSuccess(int code, Bundle bundle) {
                // setOnCdkeyActivateListener must have been called before a check can succeed. The
                // listener runs before the dialog is dismissed.
                onCdkeyActivateListener.onActivated();
                CdkeyDialog.this.dismiss();
            }

            @Override
            public void onFailure(int code, String msg) {
                CommonUtils.showToast(CdkeyDialog.this.getContext(), msg);
            }
        });
    }

    public interface  OnCdkeyActivateListener {
        void onActivated();
    }
    private OnCdkeyActivateListener onCdkeyActivateListener;
    /**
     * Returns this so the call can be chained after the constructor.
     */
    public CdkeyDialog setOnCdkeyActivateListener(OnCdkeyActivateListener listener) {
        onCdkeyActivateListener = listener;
        return this;
    }
}
