/*
 * Routes WebView callbacks to a WebHookDispatcher. Each override hands its arguments to the
 * dispatcher and adds at most a log line. Request interception and url loading decide WebView's
 * next step from the dispatcher's result. For interception, a null result falls back to the
 * default WebViewClient behavior.
 */
package com.galrotor.libs.httpdns.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galrotor.component.sqhttpdns.utils.Logger;

/**
 * 接管WebViewClient的各种回调，使用WebHook以插件的方式处理各种逻辑。
 */
public class SQWebViewClient extends WebViewClient {
    /**
     * Set once in the constructor and never null afterwards, because a null argument is replaced
     * by a fresh dispatcher.
     */
    private final WebHookDispatcher mDispatcher;

    public SQWebViewClient(WebHookDispatcher dispatcher) {
        if (dispatcher == null) {
            mDispatcher = new WebHookDispatcher();
        } else {
            this.mDispatcher = dispatcher;
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A non-null response from the dispatcher is served as is. Null falls through to super,
        // which lets WebView fetch the resource itself.
        WebResourceResponse response = null;
        if (mDispatcher != null) {
            response = mDispatcher.shouldInterceptRequest(view, request);
        }
        if (response != null) {
            return response;
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The base implementation is not called here, so the dispatcher's hooks alone must proceed
        // or cancel the handler.
        Logger.e("[webview] onReceivedSslError");
        if (mDispatcher != null) {
            mDispatcher.onReceivedSslError(view, handler, error);
        }
    }

    /**
     * 旧版错误回调，转交给分发器处理。
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mDispatcher != null) {
            // The arguments are reordered to fit the dispatcher's signature, with the url placed
            // before errorCode and description.
            mDispatcher.onReceivedError(view, failingUrl, errorCode, description);
        }
    }

    /**
     * 通过WebResourceRequest拿到出错的请求，通过WebResourceError拿到错误信息，转交给分发器处理。
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The default handling runs first, and only then does the dispatcher see the error.
        super.onReceivedError(view, request, error);
        if (mDispatcher != null) {
            mDispatcher.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mDispatcher != null) {
            mDispatcher.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mDispatcher != null) {
            mDispatcher.onPageFinished(view, url);
        }
    }

    /**
     * 跳转优先交给WebHook分发器决定，没有分发器时按Webkit默认行为处理。
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView wv, String url) {
        Logger.i("shouldOverrideUrlLoading url=" + url);
        if (mDispatcher != null) {
            // The dispatcher's boolean is returned unchanged. True stops WebView from loading the
            // url itself.
            return mDispatcher.shouldOverrideUrlLoading(wv, url);
        }
        return super.shouldOverrideUrlLoading(wv, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView wv, WebResourceRequest request) {
        String url_req = request.getUrl().toString();
        Logger.i("shouldOverrideUrlLoading2 url=" + url_req);
        if (mDispatcher != null) {
            // Only the url string is passed on, so both overloads reach the same dispatcher
            // method.
            return mDispatcher.shouldOverrideUrlLoading(wv, request.getUrl().toString());
        }
        return super.shouldOverrideUrlLoading(wv, request);
    }
}
