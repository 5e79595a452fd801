/*
 * Hosts SDK web pages in a DWebView whose behaviour comes from Intent extras and then from flags
 * in the URL text. onCreate builds a WebConfig from the Intent and lets URL flags override it. It
 * applies full screen before the layout is set, wires a JS bridge, a chrome client and a
 * hook-based view client, then applies the config and loads the page. Link clicks come back
 * through processUrlLoad, which reloads this activity with a new config, hands the URL to another
 * activity, or opens an external app. The shared isBackClose flag makes onResume close the page
 * once the user returns. On destroy, payment pages request a payment result and agreement pages
 * report a close event.
 */
package com.lanrato.h5gamessdk.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanrato.h5gamessdk.floatview.FloatViewManager;
import com.lanrato.h5gamessdk.manager.ActivityResultManager;
import com.lanrato.h5gamessdk.manager.AgreementManager;
import com.lanrato.h5gamessdk.manager.AppQualityEvent;
import com.lanrato.h5gamessdk.manager.AppQualityManager;
import com.lanrato.h5gamessdk.manager.PayManager;
import com.lanrato.h5gamessdk.manager.SDKAppManager;
import com.lanrato.h5gamessdk.manager.UrlManager;
import com.lanrato.h5gamessdk.model.WebConfig;
import com.lanrato.h5gamessdk.view.SQActivityToolbar;
import com.lanrato.h5gamessdk.view.SQAlertDialog;
import com.lanrato.h5gamessdk.view.SQWebviewDialog;
import com.branefen.baselibs.network.SDKProgressDialog;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.ScreenUtils;
import com.branefen.baselibs.utils.StringVerifyUtil;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.libs.httpdns.webview.HttpDnsWebHook;
import com.galrotor.libs.httpdns.webview.SQWebViewClient;
import com.galrotor.libs.httpdns.webview.UrlLoadErrorWebHook;
import com.galrotor.libs.httpdns.webview.UrlLoadingWebHook;
import com.galrotor.libs.httpdns.webview.WebHookDispatcher;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import wendu.dsbridge.DWebView;

public class WebViewActivity extends Activity implements IWebUrl {

    public static final String TAG = "WebViewActivity";

    private DWebView webView;
    /**
     * Set when a link is handed to another app or page; while true, onResume calls close(), so
     * returning from that app ends this page. It is reset to false when a URL loads in place or an
     * external launch fails.
     */
    private boolean isBackClose = false;
    /**
     * The three hooks are created once and reused; initWebViewClient only builds those still null,
     * then registers all of them on a new dispatcher.
     */
    private UrlLoadingWebHook urlLoadingWebHook;
    private UrlLoadErrorWebHook urlLoadErrorWebHook;
    private HttpDnsWebHook httpDnsWebHook;

    private SQActivityToolbar toolbar;
    /**
     * Created and shown by CommonWebChromeClient's constructor; dismissed at 80% progress or in
     * close().
     */
    private SDKProgressDialog sdkProgressDialog;

    /**
     * 拦截请求页面中设置Referer，其中Referer中设置的地址对应配置中的header
     */
    public static String configReferer = "http://game.example";
    /**
     * web页面参数配置
     */
    private WebConfig mWebConfig;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the incoming context through ResourceUtils before the activity attaches it, so
        // resource lookups in this activity use the wrapped configuration.
        super.attachBaseContext(ResourceUtils.createDefaultFontSizeConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Intent extras come first, then URL flags overwrite or combine with them; e.g.
        // full_screen extra "0" plus a URL containing full_screen=1 ends with isFullScreen true.
        mWebConfig = parseConfigFromIntent(getIntent());
        parseConfigFromURL(getWebConfig().url);
        ScreenUtils.initWindow(this, mWebConfig.isFullScreen);  // 先处理全屏，才能设置contentview
        super.onCreate(savedInstanceState);
        // On API 26 exactly, SENSOR orientation is requested before the layout is inflated;
        // processWebConfig later replaces it with the page's pageStyle.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            updateScreenOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        initView();

        // initView must run first so webView exists; processWebConfig then replaces the white
        // background set here according to the nav flag.
        configWebView(webView);

        processWebConfig(getWebConfig());

        loadURL(getWebConfig().url);
    }

    private void initView() {
        // Layout and web view ids are resolved by resource name at run time; the layout must also
        // contain a view whose id name is "toolbar", since the listeners below are set without a
        // null check.
        setContentView(ResourceMan.getLayoutId(this, SDKAppManager.getInstance().getResName("SDK_WEBVIEW_LAYOUT")));
        webView = (DWebView) findViewById(ResourceMan.getResourceId(this, SDKAppManager.getInstance().getResName("SDK_WEBVIEW")));
        toolbar = (SQActivityToolbar) findViewById(ResourceMan.getResourceId(this, "toolbar"));
        // The back arrow behaves like the hardware back key (history first, then exit); the close
        // button skips history and tears the page down directly.
        toolbar.setNavigationListener(v -> onBackPressed());
        toolbar.setCloseListener(v -> close());
    }


    //*****************************   EntryPoint   *************************************************
    public WebConfig getWebConfig() {
        // Lazily creates an empty config so callers never get null, even before onCreate has
        // parsed the Intent.
        if (mWebConfig == null) {
            mWebConfig = new WebConfig();
        }
        return mWebConfig;
    }

    private void loadURL(String url) {
        // A null or empty URL loads nothing and leaves the page blank.
        if (StringVerifyUtil.isEmpty(url)) {
            return;
        }

        Map<String, String> extraHeaders = new HashMap<>();
        // On releases 4.4.3 and 4.4.4 the header key carries a trailing space; on every other
        // release it is the plain name.
        if (isKitkat()) {
            extraHeaders.put("Referer ", configReferer);
        } else {
            extraHeaders.put("Referer", configReferer);
        }
        Log.i("37SDK", "WebViewActivity load URL:" + getWebConfig().url);
        // Only payment pages send the Referer header; other pages load with the WebView's default
        // headers.
        if (getWebConfig().isForPay) {
            webView.loadUrl(url, extraHeaders);
        } else {
            webView.loadUrl(url);
        }
    }
    //*****************************   End EntryPoint   *********************************************

    //*****************************   Config WebView   *********************************************
    private void configWebView(final DWebView webView) {
        // Registered before any page loads, so the bridge is present from the first document.
        webView.setJavascriptInterface(new JsApi(this, webView));

        initWebViewClient();
        initWebChromeClient();

        webView.setBackgroundColor(Color.WHITE);
    }

    private void initWebChromeClient() {
        if (webView == null) {
            return;
        }
        // Constructing this client shows the progress dialog at once, so the dialog appears before
        // loadURL is called.
        webView.setWebChromeClient(new CommonWebChromeClient(this));
    }

    private class CommonWebChromeClient extends WebChromeClient {
        public CommonWebChromeClient(Activity activity) {
            // The constructor writes the outer activity's field, so close() can dismiss the same
            // dialog.
            sdkProgressDialog = new SDKProgressDialog(activity);
            sdkProgressDialog.setCancelable(true);// 该处可设置点击对话框外是否可以退出对话框
            sdkProgressDialog.show();
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Runs on every progress tick, so the close button keeps tracking whether history
            // allows going back.
            updateCloseBtnVisibility();
            // 当加载进度到达80%时，dialog消失
            if (sdkProgressDialog != null && newProgress >= 80) {
                sdkProgressDialog.dismiss();
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public View getVideoLoadingProgressView() {
            return webView.getVideoLoadingProgressView();
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            webView.showCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            webView.showCustomView(view, callback);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // The page's document title replaces the nav title taken from the Intent once it
            // arrives.
            updateTitle(title);
        }

        @Override
        public void onHideCustomView() {
            webView.hideCustomView();
        }
    }

    private void initWebViewClient() {
        // for UrlLoadingWebHook
        if (urlLoadingWebHook == null) {
            // Link navigation reaches processUrlLoad through this hook.
            urlLoadingWebHook = new UrlLoadingWebHook(this::processUrlLoad);
        }

        // for UrlLoadErrorWebHook
        if (urlLoadErrorWebHook == null) {
            urlLoadErrorWebHook = new UrlLoadErrorWebHook(this);
        }

        // for HttpDnsWebHook
        if (httpDnsWebHook == null) {
            // Initialised against this webView only once; later calls reuse it without running
            // onWebInit again.
            httpDnsWebHook = new HttpDnsWebHook(null, null);
            httpDnsWebHook.onWebInit(webView);
            httpDnsWebHook.setInit(true);
            httpDnsWebHook.setActivityMode(this, true);
        }

        // A fresh dispatcher is built on each call, with hooks always added in the order loading,
        // error, DNS.
        WebHookDispatcher webHookDispatcher = new WebHookDispatcher();
        webHookDispatcher.addWebHook(urlLoadingWebHook);
        webHookDispatcher.addWebHook(urlLoadErrorWebHook);
        webHookDispatcher.addWebHook(httpDnsWebHook);
        webView.setWebViewClient(new SQWebViewClient(webHookDispatcher));

    }

    /**
     * Chooses a handling path by scheme and query flags. Every non-empty URL that reaches a branch
     * returns true; false comes back only for an empty URL or when the outer catch fires.
     */
    private boolean processUrlLoad(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        try {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // Flags are matched as substrings anywhere in the URL. sq_new=1 finishes this page
                // and opens the URL in a new web activity launched from the SDK's stored context,
                // which must be an Activity for the cast to succeed.
                if (url.contains("sq_new=1")) {
                    isBackClose = url.contains("backclose=1");
                    this.finish();
                    UrlManager.getInstance().startWebView((Activity) SDKAppManager.getInstance().getContext(), url, "", new Bundle());
                } else if (url.contains("sq_out=1")) {
                    Logger.i("[webview] has sq_out=1 , out open,url:" + url);
                    isBackClose = url.contains("backclose=1");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    // A plain http(s) link becomes the new config: its flags are re-parsed and
                    // applied before loading in place. E.g. a link containing show_nav=0 hides the
                    // toolbar and switches the background to the dimming fade.
                    getWebConfig().url = url;
                    parseConfigFromURL(getWebConfig().url);
                    processWebConfig(getWebConfig());
                    isBackClose = false;
                    loadURL(getWebConfig().url);
                }
                return true;
            } else if (url.startsWith("weixin:")) { // 微信支付
                // If no app handles the scheme, startActivity throws, so the toast shows and this
                // page finishes; on success isBackClose closes the page when the user comes back.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    isBackClose = true;
                } catch (Exception e) {
                    CommonUtils.showToast(this, "请先安装微信。");
                    isBackClose = false;
                    this.finish();
                }
                return true;
            } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) { // 支付宝支付
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    isBackClose = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast(this, "请先安装支付宝。");
                    isBackClose = false;
                    this.finish();
                }
                return true;
            } else if (isDouYinDeepLink(url)) { // 抖音支付
                // Unlike the weixin: and alipay: branches, a failed launch here keeps the page
                // open, and isBackClose stays false on success too.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    isBackClose = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    CommonUtils.showToast(this, installTipsByUrl(url));
                    isBackClose = false;
                }
                return true;
            } else if (url.startsWith("bytedance:")){
                // bytedance: URLs are never launched; only a toast is shown and the URL is
                // reported as handled.
                CommonUtils.showToast(this, "请前往应用商店下载抖音app。");
                return true;
            } else {
                try {
                    // Any other scheme goes to whichever app claims it; with none, the toast names
                    // the scheme, e.g. "tel" for tel:123, and the page finishes.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    isBackClose = false;
                } catch (Exception e) {
                    CommonUtils.showToast(this, "请安装相关应用 [" + Uri.parse(url).getScheme() + "]。");
                    Logger.e("url不能处理:" + url);
                    isBackClose = false;
                    this.finish();
                }
                return true;
            }
        } catch (Exception e) {
            // Catches failures outside the inner try blocks, such as the sq_new launch; it toasts,
            // finishes and falls through to return false.
            e.printStackTrace();
            CommonUtils.showToast(this, "请检查相关应用是否已经安装。");
            Logger.e("url不能处理：" + url);
            isBackClose = false;
            this.finish();
        }
        return false;
    }

    private boolean isDouYinDeepLink(String url) {
        // Prefix match against each entry of SCHEMES_DY_PAY; an empty array never matches.
        for (String dySchemes : SCHEMES_DY_PAY) {
            if (url.startsWith(dySchemes)) {
                return true;
            }
        }
        return false;
    }

    private String installTipsByUrl(String url) {
        String tips = "请先安装抖音。";
        // Only this exact prefix selects the second message; every other Douyin URL gets the
        // default one.
        if (!TextUtils.isEmpty(url) && url.startsWith("ttcjpay://dypay/awemelite")) {
            tips = "请先安装抖音极速版。";
        }
        return tips;
    }
    //*****************************   !! Config WebView    *******************************************



    //*****************************   Config Web   *************************************************
    private WebConfig parseConfigFromIntent(Intent intent) {
        // Always returns a new object, replacing any default config getWebConfig may have created
        // earlier.
        WebConfig webConfig = new WebConfig();
        if (intent == null) {
            return webConfig;
        }

        webConfig.url = intent.getStringExtra("url");
        webConfig.navTitle = intent.getStringExtra("title");

        try {
            // A missing or non-numeric pagestyle extra falls back to UNSPECIFIED; e.g. a null
            // extra makes parseInt throw.
            webConfig.pageStyle = Integer.parseInt(intent.getStringExtra("pagestyle"));
        } catch (Exception e) {
            webConfig.pageStyle = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            webConfig.isForce = bundle.getBoolean("isForce", false);
            // Both dialog flags read the same key with different defaults; isSupportDialogWeb is
            // later overwritten by parseConfigFromURL whenever the URL is non-empty.
            webConfig.isProcessWebToDialog = bundle.getBoolean("name_web_dialog", true);
            webConfig.isSupportDialogWeb = bundle.getBoolean("name_web_dialog", false);
            // These extras are strings; only exactly "1" turns them on.
            webConfig.isShowNav = "1".equals(bundle.getString("show_nav", "0"));
            webConfig.isFullScreen = "1".equals(bundle.getString("full_screen", "0"));
        }

        return webConfig;
    }

    /**
     * 从URL中获取相关参数，使用后会覆盖原WebConfig中参数配置
     */
    private void parseConfigFromURL(String url) {
        // An empty URL leaves every field as the Intent set it.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final WebConfig webConfig = getWebConfig();
        // isForPay is sticky: once true it stays true, even if a later link does not start with
        // the SDK pay URL.
        webConfig.isForPay = webConfig.isForPay || url.startsWith(UrlManager.getPlatformUrl().sdkPayUrl());
        // These three flags come from this URL alone, so navigating to a URL without them clears
        // them.
        webConfig.isSupportBackClose = url.contains("backclose=1");
        webConfig.isSupportDialogWeb = url.contains("w_dialog=1");
        webConfig.isExitConform = url.contains("support_exit_conform=1");
        // The URL can force the flag on or off; with neither flag the earlier value is kept. E.g.
        // earlier true plus show_nav=0 gives false; earlier false with no flag stays false.
        webConfig.isShowNav = (webConfig.isShowNav || url.contains("show_nav=1")) && !url.contains("show_nav=0");
        webConfig.isFullScreen = (webConfig.isFullScreen || url.contains("full_screen=1")) && !url.contains("full_screen=0");
        // pagestyle=1 selects portrait and pagestyle=0 landscape; without either, the Intent's
        // value or UNSPECIFIED remains.
        if (url.contains("pagestyle=1")) {
            webConfig.pageStyle = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (url.contains("pagestyle=0")) {
            webConfig.pageStyle = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        Logger.i("webConfig:" + webConfig);
    }

    private void processWebConfig(WebConfig webConfig) {
        Logger.i("==> processWebConfig(), webConfig:" + webConfig);
        configWebOrientation(webConfig.pageStyle); // 先配置方向，减少更换方向时触发生命周期
        updateTitle(webConfig.navTitle);
        handleNavConfig(webConfig.isShowNav);
        // 支持全屏显示
        updateWebFullScreen(webConfig.isFullScreen);
        // Runs last because it may finish this activity and move the URL into a dialog.
        handleWebDialog(webConfig.isProcessWebToDialog, webConfig.isSupportDialogWeb, webConfig.url);
    }

    private void handleWebDialog(boolean isProcessWebToDialog, boolean isSupportWebDialog, String url) {
        // Nothing happens unless dialog processing is allowed and the URL is non-empty; then the
        // page moves to a dialog only if isSupportWebDialog is set.
        if (!isProcessWebToDialog || TextUtils.isEmpty(url)) {
            return;
        }

        if (isSupportWebDialog) {
            // close current activity
            this.finish();

            // The dialog is shared through FloatViewManager's static field; an existing dialog is
            // only shown again and keeps its earlier page, so a new URL is loaded only when the
            // dialog is first created.
            if (FloatViewManager.webviewDialog == null) {
                FloatViewManager.webviewDialog = new SQWebviewDialog(SDKAppManager.getInstance().getContext());
                FloatViewManager.webviewDialog.show();
                FloatViewManager.webviewDialog.loadUrl(url);
            } else {
                FloatViewManager.webviewDialog.show();
            }
        }
    }

    private void configWebOrientation(int pageStyle) {
        Logger.i("configWebOrientation():" + pageStyle);
        updateScreenOrientation(pageStyle);
    }

    private void handleNavConfig(boolean isShowNav) {
        Logger.i("handleNavConfig():" + isShowNav);
        if (toolbar != null) {
            // Visibility is posted to the UI thread, while the background change below runs
            // immediately on the calling thread.
            runOnUiThread(() -> toolbar.setVisibility(isShowNav ? View.VISIBLE : View.GONE));
            handleWebBgColor(isShowNav);
        }
    }

    private void handleWebBgColor(boolean isShowNav) {
        if (webView == null) {
            return;
        }

        // Use ColorDrawable
        webView.setBackground(new ColorDrawable(isShowNav ? Color.WHITE : Color.TRANSPARENT));
        // With the nav bar shown the page stays white and no animation runs.
        if (isShowNav) {
            return;
        }

        // 渐变
        ValueAnimator  animator = ObjectAnimator.ofInt(webView, "backgroundColor", new int[]{0x00000000, 0x66000000});
        animator.setDuration(2000);
        // 设置时间曲线
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        //定义一个评估器用于给背景颜色变化设置一个过度的中间值
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
    }

    public void updateTitle(final String title) {
        if (toolbar != null) {
            // Posted to the UI thread; a null toolbar makes this a no-op.
            runOnUiThread(() -> toolbar.setTitle(title));
        }
    }

    public void updateScreenOrientation(final int orientation) {
        // Only on API 26, fixed portrait or landscape values are dropped for translucent or
        // floating windows; SENSOR, UNSPECIFIED and other values still pass.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            // API 26 上半透明或浮动窗口不设置固定方向
            if (isFixedOrientation(orientation) && isTranslucentOrFloating(this)) {
                return;
            }
        }
        // Posted to the UI thread, so the request is applied after the current message finishes.
        runOnUiThread(() -> setRequestedOrientation(orientation));
    }

    /**
     * True for the four landscape and four portrait constants listed below; sensor, user, behind
     * and unspecified modes count as not fixed.
     */
    private boolean isFixedOrientation(int orientation) {
        return isFixedOrientationLandscape(orientation) || isFixedOrientationPortrait(orientation);
    }

    private static boolean isFixedOrientationLandscape(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
    }

    private static boolean isFixedOrientationPortrait(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT ||
                orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    /**
     *
     * @param isFullScreen true : full screen.
     */
    public void updateWebFullScreen(final boolean isFullScreen) {
        runOnUiThread(() -> {
            // Reapplies the window setup at run time, the same call onCreate made before
            // super.onCreate.
            ScreenUtils.initWindow(WebViewActivity.this, isFullScreen);
        });
    }

    public void updateWebNavState(final boolean isShowNav) {
        // Only toggles visibility; unlike handleNavConfig it leaves the web background unchanged.
        runOnUiThread(() -> {
            if (toolbar != null) {
                toolbar.setVisibility(isShowNav ? View.VISIBLE : View.GONE);
            }
        });
    }

    private boolean isTranslucentOrFloating(Activity activity) {
        final Resources.Theme ta = activity.getTheme();
        if (ta == null) {
            return false;
        }
        // True if the theme declares either attribute; the TypedArray is recycled before
        // returning, and a missing attribute counts as false.
        TypedArray typedArray = ta.obtainStyledAttributes(new int[] {
                android.R.attr.windowIsTranslucent,
                android.R.attr.windowIsFloating
        });
        boolean trans = typedArray.getBoolean(0, false);
        boolean isFloating = typedArray.getBoolean(1, false);
        typedArray.recycle();
        return isFloating || trans;
    }

    private void updateCloseBtnVisibility() {
        if (toolbar == null) {
            return;
        }
        // The close button is enabled only while history allows going back, checked when the
        // posted task runs.
        runOnUiThread(() -> toolbar.setCloseEnabled(webView != null && webView.canGoBack()));
    }

    private boolean isKitkat() {
        // Exact release string match, so only these two releases take the special header key.
        return ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE));
    }
    //*****************************   End Config Web   *********************************************

    @Override
    public void onBackPressed() {
        Logger.e("==> onBackPressed()");
        // isForce blocks leaving entirely, including going back through history.
        if (getWebConfig().isForce) {
            CommonUtils.showToast(this,"请先完成实名认证。");
            return;
        }
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            // Once history is exhausted, pages with support_exit_conform=1 ask for confirmation;
            // otherwise the page closes at once.
            if (getWebConfig().isExitConform) {
                SQAlertDialog confirmDialog = new SQAlertDialog(this);
                confirmDialog.setTitle("提示");
                confirmDialog.setMessage("确认退出当前页面吗？");
                confirmDialog.setNegativeButton("取消", (dialog, which) -> dialog.dismiss());
                confirmDialog.setPositiveButton("退出", (dialog, which) -> {
                    dialog.dismiss();
                    close();
                });
                confirmDialog.setCancelable(true);
                confirmDialog.show();
            } else {
                close();
            }
        }
    }

    public void close() {
        if (sdkProgressDialog != null) {
            sdkProgressDialog.dismiss();
        }
        // Below API 21 the view is neither cleared nor destroyed; the activity is only finished.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.clearHistory();
            webView.stopLoading();
            webView.destroy();
        }
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an app launched by processUrlLoad with isBackClose set ends this page.
        if (isBackClose) {
            close();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // For payment pages the payData query parameter of the current URL, or null if absent, is
        // passed on to request the payment result.
        if (getWebConfig().isForPay) {
            String payData = Uri.parse(getWebConfig().url).getQueryParameter("payData");
            PayManager.getInstance().getPayResult(payData);
        } else {
            // 检查是协议页面关闭事件
            String url = getWebConfig().url;
            // Agreement pages are recognised by exact match against agreement URLs 0, 1 and 2; any
            // other URL reports nothing.
            if (TextUtils.equals(url, AgreementManager.getInstance().getUserAgreementUrl(0))
                    || TextUtils.equals(url, AgreementManager.getInstance().getUserAgreementUrl(1))
                    || TextUtils.equals(url, AgreementManager.getInstance().getUserAgreementUrl(2))) {
                AppQualityManager.report(AppQualityEvent.AGREEMENT_CLOSE_UI);
            }
        }
        Logger.i("webview onDestroy");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("webview onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        ActivityResultManager.getInstance().process(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.i("webview onRequestPermissionsResult");
        invokeOnRequestPermissionResult(requestCode, permissions, grantResults);
    }

    private void invokeOnRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        try {
            // The SDK entry class is resolved by name at run time; getInstance is static, so the
            // receiver passed to invoke is ignored, and any failure, e.g. a missing class, is
            // printed and swallowed.
            Class<?> SQGamesSDK = Class.forName("com.lanrato.h5gamessdk.SQGamesSDK");
            Method getInstance = SQGamesSDK.getMethod("getInstance");
            Object mHandler = getInstance.invoke(SQGamesSDK);
            Method onRequestPermissionsResult = SQGamesSDK.getMethod("onRequestPermissionsResult",
                    int.class, String[].class, int[].class);
            onRequestPermissionsResult.invoke(mHandler, requestCode, permissions, grantResults);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
