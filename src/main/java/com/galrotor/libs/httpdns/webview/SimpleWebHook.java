/*
 * Base hook with an empty method for each WebViewClient callback it mirrors. Subclasses override
 * only the callbacks they need, and WebHookDispatcher calls every hook through these methods.
 */
package com.galrotor.libs.httpdns.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * WebViewClient 回调的插件基类，默认不处理
 */
public class SimpleWebHook {

    /**
     * @return a response to serve the request with, or null to leave it to the next hook
     */
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // Null here lets WebHookDispatcher ask the next hook; when all hooks return null, the
        // WebView loads the request itself.
        return null;
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
    }

    public void onReceivedError(WebView view, String url, int errorCode, String description) {
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    /**
     * @return true when the hook has taken the URL over
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // False passes the URL on to the next hook and, in the end, to the WebView.
        return false;
    }
}
