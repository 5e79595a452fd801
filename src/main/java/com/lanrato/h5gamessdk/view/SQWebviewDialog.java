/*
 * Shows web content in a full-screen dialog that cannot be cancelled. The dialog holds a DWebView
 * with a JsApi bridge and a WebViewClient that sends events through a dispatcher of three hooks.
 * While attached to a window, it forces the SDK's activity into portrait, then restores the
 * earlier requested orientation on detach; the static isShowing flag tracks this. hide() plays a
 * shrink-and-fade animation and dismisses only when it ends, while pop() runs the dismiss callback
 * before dismissing. The web view exists only after onCreate has inflated the layout, so earlier
 * loadUrl calls do nothing.
 */
package com.lanrato.h5gamessdk.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebView;

import com.lanrato.h5gamessdk.activity.IWebUrl;
import com.lanrato.h5gamessdk.activity.JsApi;
import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.ScreenUtils;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.libs.httpdns.webview.HttpDnsWebHook;
import com.galrotor.libs.httpdns.webview.SQWebViewClient;
import com.galrotor.libs.httpdns.webview.UrlLoadErrorWebHook;
import com.galrotor.libs.httpdns.webview.UrlLoadingWebHook;
import com.galrotor.libs.httpdns.webview.WebHookDispatcher;

import wendu.dsbridge.DWebView;

public class SQWebviewDialog extends Dialog implements IWebUrl {
    private static final String TAG = "WebviewDialog";
    private View rootView;
    private DWebView webView;
    private DialogDismissCallback dismissListn;

    private UrlLoadingWebHook urlLoadingWebHook;
    private UrlLoadErrorWebHook urlLoadErrorWebHook;
    private HttpDnsWebHook httpDnsWebHook; // http解析

    /**
     * Static, so it is shared by every instance; it is set on attach and cleared on detach.
     */
    public static boolean isShowing = false;
    /**
     * Holds the orientation captured on attach so detach can restore it; portrait is only the
     * fallback if attach returned early.
     */
    private int originScreen = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;


    public View getRootView() {
        return rootView;
    }

    public SQWebviewDialog(Context context) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    /**
     * themeResId is not used; both constructors look up the same SDK dialog style by name.
     */
    public SQWebviewDialog(Context context, int themeResId) {
        super(context, ResourceMan.getStyleId(context, SDKAppManager.getInstance().getResName("SDK_DIALOG_STYLE")));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must come before setContentView because it is what inflates rootView.
        initView();
        setContentView(rootView);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If the SDK context is null, the orientation is neither saved nor forced, and isShowing
        // stays false.
        Activity mActivity = (Activity) SDKAppManager.getInstance().getContext();
        if (mActivity == null) {
            return;
        }
        // Read before forcing portrait so detach can put back whatever was requested before, such
        // as landscape.
        originScreen = mActivity.getRequestedOrientation();
        Logger.i("WebviewDialog onAttachedToWindow()，origin orientation1: " + originScreen);
        isShowing = true;
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Logger.i("WebviewDialog onAttachedToWindow()，origin orientation2: " + mActivity.getRequestedOrientation());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.i("WebviewDialog onDetachedFromWindow(), reset orientation: " + originScreen);
        isShowing = false;
        Activity mActivity = (Activity) SDKAppManager.getInstance().getContext();
        if (mActivity != null) {
            mActivity.setRequestedOrientation(originScreen);
        }
    }

    @Override
    public void show() {
        super.show();
        // Runs after super.show() to undo the state an earlier hide() animation left behind, which
        // is a view shrunk to about 2dp and faded to 0.1 alpha.
        initRootViewAnimationProp();
    }

    private void initRootViewAnimationProp() {
        if (rootView == null) {
            return;
        }
        rootView.setScaleX(1F);
        rootView.setScaleY(1F);
        rootView.setTranslationX(0F);
        rootView.setTranslationY(0F);
        rootView.setAlpha(1F);
    }

    @Override
    public void hide() {
        initRootViewAnimationProp();

        // Scales the view down to a 2dp square; for example, 2dp is 6px at 3x density, so a 1080px
        // width gives 6/1080 ≈ 0.0056.
        float scaleX = 1.0f * ScreenUtils.dip2px(getContext(), 2) / rootView.getWidth();
        float scaleY = 1.0f * ScreenUtils.dip2px(getContext(), 2) / rootView.getHeight();

        int translationX, translationY;
        // The view scales about its centre, so the centre ends 40px in from the left or right
        // edge, on whichever side the float view sits, and 40px below the float view's Y position;
        // for example, a width of 1080 gives a translationX of ±500.
        if (FloatViewManager.getInstance().getFloatView() != null) {
            if (FloatViewManager.getInstance().getFloatView().isFloatLeftShow()) {
                translationX = -((rootView.getWidth() / 2)-40);
            } else {
                translationX = (rootView.getWidth() / 2)-40;
            }
            int translationYFix = (rootView.getHeight() / 2)-40 - FloatViewManager.getInstance().getFloatView().getFloatPosition()[1];
            translationY = -translationYFix;
        } else {
            // With no float view, the centre ends at x = 40 and 40px below the vertical middle of
            // the screen.
            translationX = -((rootView.getWidth() / 2)-40);
            translationY = -((rootView.getHeight() / 2)-40 - ScreenUtils.getScreenHeight(getContext()) / 2);
        }

        rootView.animate()
                .scaleX(scaleX).scaleY(scaleY).translationX(translationX).translationY(translationY).alpha(0.1f)
                .setDuration(300).setInterpolator(new AccelerateDecelerateInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Dismisses only once the animation finishes, so the shrink can be seen;
                        // this path never calls dismissListn.
                        superHide();
                    }});
    }

    /**
     * The anonymous listener cannot call the dialog's super.dismiss() itself, so it goes through
     * this method.
     */
    private void superHide() {
        super.dismiss();
    }

    public void setDismissListn(DialogDismissCallback dismissListn) {
        this.dismissListn = dismissListn;
    }

    public void loadUrl(String url) {
        Logger.i("webview dialog load url:" + url);
        // Empty URLs are dropped silently, and so are calls made before onCreate, while webView is
        // still null.
        if (!TextUtils.isEmpty(url) && webView != null) {
            webView.loadUrl(url);
        }
    }

    private void initView() {
        final Context context = ResourceUtils.createDefaultFontSizeConfigurationContext(getContext());
        // Clearing the decor padding and using MATCH_PARENT in both directions makes the dialog
        // fill its window.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        android.view.WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // The layout id is looked up by its SDK resource name at runtime; the inflation itself
        // uses the context from ResourceUtils.
        rootView = LayoutInflater.from(context).inflate(
                ResourceMan.getLayoutId(getContext(), SDKAppManager.getInstance().getResName("SDK_DIALOG_WEBVIEW")), null, false);
        webView = (DWebView) findView("webview_dialog");
        webView.fromFlag = 2;
        setCanceledOnTouchOutside(false);
        initWebView(context);
    }

    private void initWebView(Context context) {
        if (webView == null || context == null) {
            return;
        }
        // The bridge gets whichever activity getSafeActivity returns at init time.
        webView.setJavascriptInterface(new JsApi(getSafeActivity(), webView));
        initWebViewClient();
    }

    /**
     * Tries the owner activity if it is not destroyed, then the dialog context if it is an
     * Activity, and finally casts the SDK context, which may be null.
     */
    private Activity getSafeActivity(){
        if (getOwnerActivity() != null && !getOwnerActivity().isDestroyed()) {
            return getOwnerActivity();
        } else if (getContext() instanceof Activity) {
            return (Activity) getContext();
        } else {
            return (Activity) SDKAppManager.getInstance().getContext();
        }
    }

    private void initWebViewClient() {
        // Each hook is created only once per instance, but every call builds a new dispatcher and
        // client, adding the hooks in the order loading, error, DNS.
        if (urlLoadingWebHook == null) {
            urlLoadingWebHook = new UrlLoadingWebHook((webView, url) -> processUrlLoad(webView, url));
        }
        if (urlLoadErrorWebHook == null) {
            urlLoadErrorWebHook = new UrlLoadErrorWebHook(getSafeActivity());
        }
        if (httpDnsWebHook == null) {
            httpDnsWebHook = new HttpDnsWebHook(null, null);
            httpDnsWebHook.onWebInit(webView);
            httpDnsWebHook.setInit(true);
            httpDnsWebHook.setActivityMode(getSafeActivity(), false);

        }

        WebHookDispatcher webHookDispatcher = new WebHookDispatcher();
        webHookDispatcher.addWebHook(urlLoadingWebHook);
        webHookDispatcher.addWebHook(urlLoadErrorWebHook);
        webHookDispatcher.addWebHook(httpDnsWebHook);

        webView.setWebViewClient(new SQWebViewClient(webHookDispatcher));
    }

    /**
     * Returns true on every path; http and https URLs reload in this web view, and any other
     * scheme, such as a market: link, goes to an ACTION_VIEW intent.
     */
    private boolean processUrlLoad(WebView webView, String url) {
        if (url.startsWith("http:") || url.startsWith("https:")) {
            webView.loadUrl(url);
        } else {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getSafeActivity().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                CommonUtils.showToast(SDKAppManager.getInstance().getContext(),
                        "请安装相关应用 [" + Uri.parse(url).getScheme() + "]。");
                Logger.e("url不能处理，" + url);
            }
        }
        return true;
    }

    private View findView(String res) {
        // Resolves the id by name against the root view's context, so it works only after rootView
        // has been inflated.
        return rootView.findViewById(ResourceMan.getResourceId(rootView.getContext(), res));
    }

    public void pop() {
        // The callback runs before the dismiss, and only through pop(); hide() and a plain
        // dismiss() skip it.
        if (dismissListn != null) {
            dismissListn.onDismiss();
        }
        dismiss();
    }

    public interface DialogDismissCallback {
        public void onDismiss();
    }

}
