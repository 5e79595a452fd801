/*
 * Shows a full-screen, transparent web page that runs a graphical captcha check and hands the
 * outcome back to the anti-abuse manager. onCreate sets the window flags before any content is
 * set. It reads the force-show flag and the two game ids from the launching intent, then builds
 * the layout, web view, status-bar spacer and loading dialog. Finally it loads the page with those
 * ids as query parameters. The page reports through an injected JS object, whose result finishes
 * the screen, clears the manager's processing flag and forwards the result to the manager's
 * callback.
 */
package com.cynono.anit.brush.activity;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.branefen.baselibs.network.SDKProgressDialog;
import com.branefen.baselibs.utils.AndroidBug5497Workaround;
import com.branefen.baselibs.utils.CommonUtils;
import com.branefen.baselibs.utils.Logger;
import com.branefen.baselibs.utils.ResourceMan;
import com.branefen.baselibs.utils.ScreenUtils;
import com.cynono.anit.brush.manager.AntiBrushManager;
import com.cynono.anit.brush.webview.IdentifyJsApi;
import com.cynono.anit.brush.webview.IdentifyWebView;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.libs.httpdns.webview.HttpDnsWebHook;
import com.galrotor.libs.httpdns.webview.SQWebViewClient;
import com.galrotor.libs.httpdns.webview.UrlLoadErrorWebHook;
import com.galrotor.libs.httpdns.webview.WebHookDispatcher;

public class IdentifyCodeWebViewActivity extends Activity {
    private static final String TAG = IdentifyCodeWebViewActivity.class.getSimpleName();
    //腾讯图形验证码URL
    private static final String TX_IDENTIFY_CODE_URL = "https://h5.game-portal.example/sdkpage/verify.html";

    //URL参数 appstyle
    public static final String URL_PARAM_APP_STYLE = "appstyle";
    //URL参数 appstyle，原生安卓
    private static final String URL_PARAM_APP_STYLE_ANDROID_ORIGINAL = "4";
    //URL参数 gameId
    public static final String URL_PARAM_GAME_ID = "game_id";
    //URL参数 cGameId
    public static final String URL_PARAM_C_GAME_ID = "c_game_id";

    //是否强制显示验证窗口，true:是 false:否  isForceShow
    public static final String IS_H5_FORCE_SHOW_KEY = "isForceShow";

    /**
     * When true, back presses never close the screen; they only show a hint toast.
     */
    private boolean isForceShow = false;

    //H5页加载进度达到80%
    private static final int H5_PROGRESS_EIGHTY_PERCENT = 80;

    private SDKProgressDialog sdkProgressDialog;
    private IdentifyWebView webView;

    private HttpDnsWebHook httpDnsWebHook;
    private UrlLoadErrorWebHook urlLoadErrorWebHook;
    private String gameId;
    private String cGameId;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the configuration returned by ResourceUtils before anything
        // is inflated, so all later resources come from that context.
        super.attachBaseContext(ResourceUtils.createDefaultFontSizeConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.i(TAG, "onCreate()");
        // Window flags are applied before super.onCreate and setContentView. initData must run
        // before loadTencentIdentifyUrl, because the URL is built from gameId and cGameId.
        initWindow();
        super.onCreate(savedInstanceState);
        initData();
        initView();
        loadTencentIdentifyUrl();
    }

    private void initWindow() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // 布局延伸到状态栏下
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // 隐藏状态栏
            );
        }
        // Display-cutout modes exist from API 28; SHORT_EDGES lets the fullscreen content extend
        // into a notch area.
        if (Build.VERSION.SDK_INT >= 28) {
            //适配刘海屏
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    private void initData() {
        // Without extras, isForceShow stays false and both ids stay null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isForceShow = bundle.getBoolean(IS_H5_FORCE_SHOW_KEY, false);
            gameId = bundle.getString(URL_PARAM_GAME_ID);
            cGameId = bundle.getString(URL_PARAM_C_GAME_ID);
        }
    }

    private void initView() {
        // Order matters: the web view must be found before inflateNavBar reads its parent and
        // layout params, and the dialog is shown last, on top of the finished layout.
        initRootView();
        initWebView();
        inflateNavBar();
        initProgressDialog();
    }

    private void initRootView() {
        setContentView(ResourceMan.getLayoutId(this, "sq_h5_sdk_activity_identify_code_web_view"));
        AndroidBug5497Workaround.assistActivity(this);
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.fontScale = 1;
        resources.updateConfiguration(null, null);
    }

    /**
     * 初始化 WebView
     */
    private void initWebView() {
        webView = findViewById(ResourceMan.getResourceId(this, "web_view_identify_code"));
        webView.setBackgroundColor(Color.TRANSPARENT);

        // Runs when the page posts a result: the screen finishes, the manager's processing flag is
        // cleared, and the result goes to the callback registered on the manager.
        IdentifyJsApi mIdentifyJsApi = new IdentifyJsApi(identifyResult -> {
            Logger.i("防刷流程处理完毕");
            finish();
            AntiBrushManager.getInstance().setAntiBrushProcessing(false);
            AntiBrushManager.getInstance().getIdentifyCallback().getIdentifyResult(identifyResult);
        });

        webView.setJavascriptInterface(mIdentifyJsApi);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The loading dialog closes once progress reaches 80; for example, it stays open
                // at 75 and closes at 80. Later progress events just call dismiss again.
                if (sdkProgressDialog != null && progress >= H5_PROGRESS_EIGHTY_PERCENT) {
                    sdkProgressDialog.dismiss();
                }
            }
        });

        initWebViewClient();
    }

    /**
     * 初始化 WebViewClient
     */
    private void initWebViewClient() {
        // Each hook is created only once and reused if this method runs again. The HTTP DNS hook
        // is bound to this web view and put in activity mode.
        if (urlLoadErrorWebHook == null) {
            urlLoadErrorWebHook = new UrlLoadErrorWebHook(this);
        }

        if (httpDnsWebHook == null) {
            httpDnsWebHook = new HttpDnsWebHook(null, null);
            httpDnsWebHook.onWebInit(webView);
            httpDnsWebHook.setInit(true);
            httpDnsWebHook.setActivityMode(this, true);
        }

        // Both hooks are added to one dispatcher, with the error hook first, and the dispatcher is
        // handed to the SQWebViewClient that the web view uses.
        WebHookDispatcher mWebHookDispatcher = new WebHookDispatcher();
        mWebHookDispatcher.addWebHook(urlLoadErrorWebHook);
        mWebHookDispatcher.addWebHook(httpDnsWebHook);
        webView.setWebViewClient(new SQWebViewClient(mWebHookDispatcher));
    }

    private void initProgressDialog() {
        sdkProgressDialog = new SDKProgressDialog(this);
        sdkProgressDialog.setCancelable(true);
        sdkProgressDialog.show();
    }

    /**
     * 适配状态栏（status bar）
     */
    @SuppressWarnings("ConstantConditions")
    private void inflateNavBar() {
        if (webView == null) {
            return;
        }
        // Only the two landscape request values skip the spacer; every other requested
        // orientation, including unspecified, gets it.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
            //横屏时，不适配
            return;
        }

        try {
            //生成一个顶部的状态栏占位
            View statusBarView = new View(this);
            statusBarView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusHeight(this)));
            statusBarView.setBackgroundColor(Color.BLACK);

            // Below API 17 generateViewId is unavailable, so the fixed id 1 is used. The BELOW
            // rule only needs this id to match the spacer's.
            int viewId = 1;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                viewId = View.generateViewId();
            }
            statusBarView.setId(viewId);
            // The cast assumes the web view's parent is a RelativeLayout. If the cast or any
            // layout call fails, the exception is printed and the page shows without a spacer.
            RelativeLayout webViewBaseLayout = (RelativeLayout) webView.getParent();
            webViewBaseLayout.addView(statusBarView);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) webView.getLayoutParams();
            // Changing the existing params in place puts the web view below the black spacer,
            // which is one status bar tall.
            layoutParams.addRule(RelativeLayout.BELOW, viewId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载腾讯图形验证码H5页
     */
    public void loadTencentIdentifyUrl() {
        // For example, gameId 12 and cGameId 34 give
        // verify.html?game_id=12&c_game_id=34&appstyle=4. The parameters are appended in that
        // order.
        Uri.Builder builder = Uri.parse(TX_IDENTIFY_CODE_URL).buildUpon();
        builder.appendQueryParameter(URL_PARAM_GAME_ID, gameId);
        builder.appendQueryParameter(URL_PARAM_C_GAME_ID, cGameId);
        builder.appendQueryParameter(URL_PARAM_APP_STYLE, URL_PARAM_APP_STYLE_ANDROID_ORIGINAL);
        String url = builder.toString();
        Logger.i(TAG, "loadTencentIdentifyUrl()，加载验证码H5页：" + url);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // On back, force-show blocks leaving with a toast. Otherwise, web history is walked back
        // one page per press before the screen closes.
        if (isForceShow) {
            CommonUtils.showToast(this, getString(ResourceMan.getStringId(this, "sq_h5_sdk_anti_brush_finish_identify_hint")));
        } else if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    public void close() {
        if (sdkProgressDialog != null) {
            sdkProgressDialog.dismiss();
        }
        // History is cleared and loading is stopped before destroy. Below Lollipop, the web view
        // is left as it is and only the activity finishes.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.clearHistory();
            webView.stopLoading();
            webView.destroy();
        }
        finish();
    }
}
