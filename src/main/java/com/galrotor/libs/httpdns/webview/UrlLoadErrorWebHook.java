/*
 * Cancels every SSL error and reacts to page load failures. Both error callbacks feed
 * handleWebError, which logs the failure. For a url without an http or https prefix, it then tries
 * to open the url with an ACTION_VIEW intent from the given activity. If that throws, it shows a
 * toast and finishes the activity.
 */
package com.galrotor.libs.httpdns.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.galrotor.component.sqhttpdns.utils.Logger;
import com.galrotor.component.sqhttpdns.utils.ToastUtils;

/**
 * 处理各种错误
 */
public class UrlLoadErrorWebHook extends SimpleWebHook {
    /**
     * May be null. In that case no intent is started, and a failure only prints the stack trace.
     */
    private final Activity mWebViewActivity;

    public UrlLoadErrorWebHook(Activity webViewActivity) {
        this.mWebViewActivity = webViewActivity;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // 证书校验失败时取消连接
        handler.cancel();
    }


    /**
     * 旧版错误回调
     *
     * @param webView     WebView
     * @param url         出错的URL
     * @param errorCode   错误码
     * @param description 错误描述
     */
    @Override
    public void onReceivedError(WebView webView, String url, int errorCode, String description) {
        handleWebError(errorCode, description, url);
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError error) {

        // Only main-frame failures are handled, so a broken image or script inside the page never
        // reaches handleWebError. WebResourceError.getErrorCode needs API 23, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && request.isForMainFrame()) {
            handleWebError(error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
        }
    }

    public void handleWebError(int errorCode, String description, String failingUrl) {
        Logger.e("[webview] onReceivedError, errorCode: " + errorCode + ",description: " + description + ",url: " + failingUrl);

        // An empty or null url gets nothing beyond the log line.
        if (TextUtils.isEmpty(failingUrl)) {
            return;
        }

        // 非http(s)链接尝试交给外部应用打开
        if (!WebUtils.isHttpScheme(failingUrl)) {
            try {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(failingUrl));
                if (mWebViewActivity != null) {
                    mWebViewActivity.startActivity(intent);
                }
            } catch (Exception e) {
                // startActivity throws when no app matches the intent. The user is asked to
                // install one, and the activity is closed.
                e.printStackTrace();
                if (mWebViewActivity != null) {
                    ToastUtils.showToast(mWebViewActivity, "请检查相关应用是否已经安装。");
                    Logger.e("url不能处理，" + failingUrl);
                    mWebViewActivity.finish();
                }
            }
        }
    }
}
