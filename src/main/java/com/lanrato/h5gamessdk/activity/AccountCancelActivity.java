/*
 * Offers two ways to cancel an account, and both end by opening the same web cancel page with an
 * accountType query parameter. The platform-account button opens the page at once. The WeChat
 * button, shown only when AccountManager reports login model 1 or 2, first runs Wechat.auth. It
 * then sends the returned code to LoginManager.wechatAccountCancelCheck and stores the response in
 * AccountManager before opening the page. Each successful path closes this screen after launching
 * the page.
 */
package com.lanrato.h5gamessdk.activity;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanrato.h5gamessdk.manager.AccountManager;
import com.lanrato.h5gamessdk.manager.LoginManager;
import com.lanrato.h5gamessdk.manager.SDKCallback;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.view.SQActivityToolbar;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.component.third.wechat.wechat.OnAuthListener;
import com.galrotor.component.third.wechat.wechat.Wechat;
import com.galrotor.component.third.wechat.wechat.request.AuthRequest;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class AccountCancelActivity extends Activity implements View.OnClickListener {
    /**
     * Both button references are kept so onClick can tell them apart by identity, since this
     * activity is the shared listener.
     */
    private View cancelWechatAccountButton;
    private View cancelSqAccountButton;

    /**
     * SOURCE retention means the annotation only marks the parameter and does not limit its values
     * at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER})
    private @interface AccountType {
    }

    /**
     * The value is sent as text in the accountType parameter. For example, ACCOUNT_TYPE_WECHAT
     * becomes accountType=2.
     */
    private static final int ACCOUNT_TYPE_SQ = 0;
    private static final int ACCOUNT_TYPE_APPLE = 1;
    private static final int ACCOUNT_TYPE_WECHAT = 2;
    private static final int ACCOUNT_TYPE_QQ = 3;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ResourceUtils.createDefaultFontSizeConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are resolved by name through ResourceMan, so these strings must
        // match the resource names.
        int layoutRes = ResourceMan.getLayoutId(this, "sq_h5_sdk_account_cancel");
        setContentView(layoutRes);
        SQActivityToolbar toolbar = findViewById(ResourceMan.getResourceId(this, "toolbar"));
        cancelWechatAccountButton = findViewById(ResourceMan.getResourceId(this,
                "cancel_wechat_account"));
        cancelSqAccountButton = findViewById(ResourceMan.getResourceId(this, "cancel_sq_account"));
        toolbar.setNavigationListener(v -> finish());
        int loginModel = AccountManager.getInstance().getLoginModel();
        // login models 1 and 2 are the WeChat logins
        boolean isWechatModel = loginModel == 1
                || loginModel == 2;
        if (isWechatModel) {
            cancelWechatAccountButton.setOnClickListener(this);
        } else {
            // The hidden button gets no listener, so the WeChat path can only start in WeChat
            // login models.
            cancelWechatAccountButton.setVisibility(View.GONE);
        }
        cancelSqAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == cancelWechatAccountButton) {
            gotoCancelWechatAccount();
        } else if (v == cancelSqAccountButton) {
            gotoCancelSqAccount();
        }
    }


    private void gotoCancelWechatAccount() {
        AuthRequest authRequest = new AuthRequest();
        Wechat.auth(this, authRequest, new OnAuthListener() {
            @Override
            public void onSuccess(String code) {
                checkWechatAuth(code);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onFailure(int errCode) {
                int messageResId = ResourceMan.getStringId(AccountCancelActivity.this,
                        "sq_h5_sdk_wechat_unknown_error_msg_format");
                // The numeric error code is passed as a format argument into the localized
                // message.
                CommonUtils.showToast(AccountCancelActivity.this, getString(messageResId, errCode));
            }
        });
    }

    private void checkWechatAuth(String code) {
        LoginManager.getInstance().wechatAccountCancelCheck(this, code, new SDKCallback() {
            @Override
            public void onFinished(String data) {
                // The check response is stored before the page opens. This screen finishes only
                // when the check succeeds.
                AccountManager.getInstance().setWechatAccountCancelCheckData(data);
                gotoCancelAccount(ACCOUNT_TYPE_WECHAT);
                finish();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    private void gotoCancelSqAccount() {
        gotoCancelAccount(ACCOUNT_TYPE_SQ);
        finish();
    }

    private void gotoCancelAccount(@AccountType int accountType) {
        String cancelUrl = UrlManager.getPlatformUrl().accountCancelUrl();
        // Shared parameters are appended first. Uri.Builder then adds accountType, encoding the
        // value and keeping the existing query.
        cancelUrl = UrlManager.getInstance().appendParams2WebUrl(this, cancelUrl, false);
        Uri.Builder uriBuilder = Uri.parse(cancelUrl).buildUpon();
        uriBuilder.appendQueryParameter("accountType", accountType + "");
        UrlManager.getInstance().startWebView(this, uriBuilder.toString(), "", null);
    }

    @Override
    public void finish() {
        super.finish();
        // Every close, including the toolbar back action, goes through here, so the exit animation
        // is always suppressed.
        overridePendingTransition(0, 0);
    }
}
