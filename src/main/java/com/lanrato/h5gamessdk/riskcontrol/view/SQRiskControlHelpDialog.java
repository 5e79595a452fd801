/*
 * Non-cancelable help dialog that loads the platform help page for a given HelpContentType into a
 * WebView and closes through its OK button. The real-name dialog and the face-recognition flow
 * both open it, each with its own content type.
 */
package com.lanrato.h5gamessdk.riskcontrol.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.HelpContentType;
import com.lanrato.h5gamessdk.view.BaseDialog;
import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;

public class SQRiskControlHelpDialog extends BaseDialog {

    private final Context context;

    private View rootView;

    /**
     * Chooses which help URL is loaded; it is read once, in initView, when the dialog is created.
     */
    private HelpContentType helpContentType;

    public SQRiskControlHelpDialog(Context context, HelpContentType helpContentType) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
        this.context = context;
        this.helpContentType = helpContentType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setContentView(rootView);
        // Outside touches and back presses are ignored, which leaves the OK button as the way to
        // close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    private void initView() {
        Context ctx = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        rootView = LayoutInflater.from(ctx).inflate(getLayoutResId(), null, false);
        WebView webView = (WebView) findView("web_view");
        View okBtn = findView("btn_ok");
        // The URL comes from UrlManager's platform URL builder for helpContentType, so each
        // content type loads its own page.
        webView.loadUrl(UrlManager.getPlatformUrl().helpUrl(helpContentType));

        okBtn.setOnClickListener(v -> dismiss());
    }

    /**
     * Looks up views by resource name in the inflated layout; it works only after rootView is set.
     */
    private View findView(String resName) {
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), resName));
    }

    protected int getLayoutResId() {
        return ResourceMan.getLayoutId(getContext(), "sq_h5_sdk_risk_control_real_name_verify_help");
    }
}
