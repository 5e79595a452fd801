/*
 * Hosts a full-screen DWebView that loads a URL taken from the launching Intent and routes every
 * navigation through processUrlLoad, so http and https pages stay in the view while other schemes
 * are handed to outside apps. onCreate runs a fixed sequence: orientation from the "pagestyle"
 * extra, view creation, extra parsing, client and JS bridge setup, then the first load. The
 * isGoOutPay flag is set whenever a navigation leaves for another app, and onResume reads it to
 * close the screen when the user comes back. On destroy, an Observable tells ActivitiesManager
 * when the loaded URL is an activity URL and then drops its observers.
 */
package com.game.usdk.weidget.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.game.usdk.manager.ActivitiesManager;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.game.usdk.xutils.tools.utils.CommonUtils;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.libs.httpdns.webview.HttpDnsWebHook;
import com.galrotor.libs.httpdns.webview.SQWebViewClient;
import com.galrotor.libs.httpdns.webview.UrlLoadErrorWebHook;
import com.galrotor.libs.httpdns.webview.UrlLoadingWebHook;
import com.galrotor.libs.httpdns.webview.WebHookDispatcher;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;

public class GameUSDKWebViewActivity extends Activity implements IWebUrl {
    public static final String TAG      = "GameUSDKWebViewActivity";
    /**
     * Static and mutable, so it is shared by every instance; realLoad sends it as a Referer header
     * only when the start URL was a pay URL.
     */
    public static String configReferer = "http://game.example";

    private DWebView    webView;
    private String        url                 = "";
    private String        title               = "";
    /**
     * Set true when a navigation is handed to an outside app, or when a sq_new or sq_out URL
     * carries backclose=1; onResume then closes this screen.
     */
    private boolean       isGoOutPay          = false;//是否点击支付进行外部应用跳转
    /**
     * Computed once in parseParams and then fixed, so it decides the Referer header for every
     * later in-view load of this screen.
     */
    private boolean       isPayUrl            = false;

    /**
     * Stays -1 when the extra is absent, which leaves the requested orientation untouched.
     */
    private int           pagestyle;

    private boolean       isExitConform       = false;
    private boolean       isSupportWebViewBack = false;

    private ActivityObservable              activityObservable = new ActivityObservable();//activity,作为被观察者

    @Override
    protected void attachBaseContext(Context newBase) {
        //固定SDK弹窗内部字体大小，不受用户设置的字体大小影响
        super.attachBaseContext(ResourceUtils.createDefaultFontSizeConfigurationContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: initView must come before initWebViewConfig, which returns early on a
        // null webView, and parseParams must set url before loadWebUrl reads it.
        initScreenOrigin();
        initView();
        parseParams();
        initWebViewConfig();
        loadWebUrl();
    }

    private void initScreenOrigin() {
        pagestyle = getIntent().getIntExtra("pagestyle", -1);
        // A value of 1 forces portrait and 0 forces landscape; the comparison with the current
        // request skips the call when that orientation is already set.
        if(pagestyle == 1
                && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else if(pagestyle == 0
                && getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    private void initView(){
        // Built in code with a null attribute set and used as the whole content view.
        webView = new DWebView(this, null);
        setContentView(webView);
    }

    private void parseParams(){
        this.url = getIntent().getStringExtra("url");
        this.title = getIntent().getStringExtra("title");

        // Tested on the raw extra, before wrapUrlParams appends its parameters, so the prefix
        // match sees the URL exactly as it was passed in.
        isPayUrl = isPayUrl(url);

        this.url = WebViewUtils.wrapUrlParams(this,url);

        LoggerU.d("parseParams(),url:" + url + ",title:" + title);

        if (activityObservable != null) {
            // Paired with deleteObservers in onDestroy, which removes this registration again.
            activityObservable.addObserver(ActivitiesManager.INSTANCE);//observable 被观察者, ActivitiesManager 观察者、订阅者
        }
    }

    private void loadWebUrl(){
        // A null or empty url extra skips loading and leaves an empty view.
        if (webView != null && !TextUtils.isEmpty(url)) {
            // Colour 0 is fully transparent ARGB, so whatever lies behind the view shows until the
            // page draws.
            webView.setBackgroundColor(0);
            Log.i("GameUSDK", "startWebView url=" + url);
            this.webView.loadUrl(url);
        }
    }

    private UrlLoadingWebHook urlLoadingWebHook;
    private UrlLoadErrorWebHook urlLoadErrorWebHook;
    private HttpDnsWebHook httpDnsWebHook;

    /**
     * Each hook is created only once and reused on later calls, but a new dispatcher and client
     * are built and installed every time.
     */
    private void initWebViewClient() {
        if (this.urlLoadingWebHook == null) {
            // 初始化UrlLoadingWebHook回调，包括url拦截和shouldOverrideUrlLoading的回调
            this.urlLoadingWebHook = new UrlLoadingWebHook(this::processUrlLoad);
        }
        if (this.urlLoadErrorWebHook == null) {
            // url加载失败的回调,包括 onReceivedError 和 onReceivedHttpError
            this.urlLoadErrorWebHook = new UrlLoadErrorWebHook(this);
        }
        if (this.httpDnsWebHook == null) {
            // 替换httpDns的相关回调
            this.httpDnsWebHook = new HttpDnsWebHook(null, null);
            // The HttpDns hook is bound to webView as it is created, so webView must already exist
            // here.
            this.httpDnsWebHook.onWebInit(this.webView);
            this.httpDnsWebHook.setInit(true);
            this.httpDnsWebHook.setActivityMode(this, true);

        }

        // 初始化WebHookDispatcher
        WebHookDispatcher webHookDispatcher = new WebHookDispatcher();
        // All three hooks share one dispatcher, in this order, and the dispatcher is wrapped by
        // the client set on the view.
        webHookDispatcher.addWebHook(this.urlLoadingWebHook);
        webHookDispatcher.addWebHook(this.urlLoadErrorWebHook);
        webHookDispatcher.addWebHook(this.httpDnsWebHook);

        SQWebViewClient sqWebViewClient = new SQWebViewClient(webHookDispatcher);
        this.webView.setWebViewClient(sqWebViewClient);
    }

    /**
     * 初始化 webView 的配置
     */
    private void initWebViewConfig() {
        if (webView == null) {
            return;
        }
        JsApi jsApi;
        // JsApi gets this activity and the view, so bridged calls can finish this screen, toast on
        // it, or reload and clear the view.
        webView.setJavascriptInterface(jsApi = new JsApi(this, webView));

        initWebViewClient();
    }


    /**
     * Returns true when it has handled the URL itself, by loading it into wv or handing it to
     * another app, and false for an empty URL or when an uncaught step throws, in which case the
     * screen is also finished.
     */
    private boolean processUrlLoad(WebView wv, String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            //只在WebView内加载http:或https:的地址，其他地址交给外部应用打开
            if (url.startsWith("http:") || url.startsWith("https:")) {
                // sq_new=1 keeps the page in this view but may switch orientation; its marker and
                // backclose=1 are removed from the string before realLoad.
                if (url.contains("sq_new=1")) {
                    LoggerU.i( "[webview] has sq_new=1 , out open,url:"+url);
                    isGoOutPay = url.contains("backclose=1");
                    Bundle bundle = new Bundle();
                    if(url.contains("pagestyle=1")){
                        bundle.putInt("pagestyle", 1);
                        LoggerU.i("检测到url包含竖屏：" + url);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }else if(url.contains("pagestyle=0")){
                        bundle.putInt("pagestyle", 0);
                        LoggerU.i("检测到url包含横屏：" + url);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    url = url.replace("sq_new=1", "");
                    url = url.replace("pagestyle", "");
                    url = url.replace("backclose=1", "");
                    realLoad(wv, url);
                } else if (url.contains("sq_out=1")) {
                    LoggerU.i( "[webview] has sq_out=1 , out open,url:"+url);
                    isGoOutPay = url.contains("backclose=1");
                    url = url.replace("sq_out=1", "");
                    url = url.replace("backclose=1", "");
                    // This branch has no inner try, so a failing startActivity falls to the outer
                    // catch, which toasts, finishes and returns false.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    if(url.contains("pagestyle=1")){
                        LoggerU.i( "检测到url包含竖屏：" + url);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }else if(url.contains("pagestyle=0")){
                        LoggerU.i( "检测到url包含横屏：" + url);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    // A plain web page resets the flag, so coming back from an earlier handoff no
                    // longer closes the screen once a normal page is loaded.
                    isGoOutPay = false;
                    realLoad(wv, url);
                }
            } else if (url.startsWith("weixin:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    isGoOutPay = true;
                } catch (Exception e) {
                    CommonUtils.showToast(this, "请先安装微信。");
                    isGoOutPay = false;

                    finish();
                }
            } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    isGoOutPay = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other scheme starts in a new task; on failure the toast names the scheme
                // from Uri.parse, for example "tel" for a tel: link, and the screen finishes.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    isGoOutPay = true;
                } catch (Exception e) {
                    CommonUtils.showToast(this, "请安装相关应用 [" + Uri.parse(url).getScheme() + "]。");
                    LoggerU.e( "url不能处理，" + url);
                    finish();
                }
            }
            // Reached by every branch whose own catch handled its failure, so true here does not
            // mean the outside app opened.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            CommonUtils.showToast(this, "请检查相关应用是否已经安装。");
            LoggerU.e( "url不能处理，" + url);
            finish();
            return false;
        }
    }

    /**
     * True only for release strings 4.4.3 and 4.4.4; realLoad uses it to pick the header key.
     */
    private boolean isKitkat(){
        return "4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE);
    }
    /**
     * An empty URL is ignored; because isPayUrl comes from the start URL, every in-view load on a
     * pay screen carries the header, not just the first.
     */
    private void realLoad(WebView wv, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (this.isPayUrl) {
            LoggerU.i( "isForPay , referer:" + configReferer);
            Map<String, String> extraHeaders = new HashMap<>();
            // The key carries a trailing space on the two releases isKitkat matches and is plain
            // Referer everywhere else.
            extraHeaders.put(isKitkat() ? "Referer " : "Referer", configReferer);
            wv.loadUrl(url, extraHeaders);
        } else {
            wv.loadUrl(url);
        }
    }



    /**
     * A prefix match: the pay page with any query string appended counts, while null, empty or any
     * other host or path gives false.
     */
    private boolean isPayUrl(String url){
        return !TextUtils.isEmpty(url) && url.startsWith("https://h5.example/sdk_pay.html");
    }

    /**
     * 重写Go Back 返回按钮的点击事件,当isExitConform为true时，会提示是否继续退出SDK，false时，直接通知SDK退出
     */
    @Override
    public void onBackPressed() {

        // Checked in order: web history first, then the confirm dialog when isExitConform is set,
        // and otherwise close.
        if (isSupportWebViewBack && webView != null && webView.canGoBack()) {
            // 如果isSupportWebViewBack为true、webView能回退，那么回退到上一页
            webView.goBack();

        } else if (isExitConform) {
            // 需要确认时，弹窗询问是否退出
            AlertDialog exitGameDialog = new AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("确认退出吗？")
                    .setNegativeButton("退出",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The negative button here is the exit action; it dismisses
                                    // the dialog before close finishes the activity.
                                    dialog.dismiss();
                                    close();
                                }
                            })
                    .setPositiveButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // The cancel button only dismisses, so the page stays where it
                                    // was.
                                    dialog.dismiss();
                                }
                            }).create();
            exitGameDialog.show();
        } else {
            // 不允许回退，那么直接调用关闭WebView
            close();
        }
    }

    public void close() {
        // Below API 21 the WebView is not torn down here and the activity is just finished.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            destroyWebView();
        }
        finish();
    }

    /**
     * 释放WebView的资源
     */
    public void destroyWebView() {
        if (webView == null) {
            return;
        }
        // History is cleared and loading stopped before destroy, so the view holds no pending page
        // when it is released.
        webView.clearHistory();
        webView.stopLoading();
        webView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs on first start, when the flag is still false, so only a return after
        // a handoff closes the screen.
        if (isGoOutPay) {
            close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (webView != null) {
            // Forwarded so the DWebView can deliver results of activities started from the page.
            webView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Checks url after wrapUrlParams, that is, the URL that was actually loaded.
            boolean isAcUrl = ActivitiesManager.INSTANCE.isActivityUrl(url);
            LoggerU.i("WebView关闭，isActivityUrl：" + isAcUrl);
            if (isAcUrl) {//如果是活动的url
                // Observable.notifyObservers does nothing unless the changed flag is set, so this
                // must come first.
                activityObservable.setChanged();//标记被观察者的状态发生改变
                // Each observer's update gets this string as its argument, and the changed flag is
                // cleared afterwards.
                activityObservable.notifyObservers("TYPE_ACTIVITY_LIST");// 激发通知事件，也就是说观察者开始执行update()方法
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {//将相应的observer对象从内部Vector类型的obs中删除  ,预防内存泄漏
            // In finally so the observers are dropped even when isActivityUrl throws.
            activityObservable.deleteObservers();
        }
    }

    /**
     * Observable.setChanged is protected; overriding it in a class of this package lets the
     * enclosing activity call it.
     */
    public static class ActivityObservable extends Observable {
        @Override
        protected synchronized void setChanged() {
            super.setChanged();
        }
    }
}
