/*
 * Is itself a SimpleWebHook, so one WebViewClient can forward every callback to a single
 * dispatcher, and a dispatcher can be nested inside another. Hooks run in the order they were
 * added, and the deciding calls stop at the first hook that answers.
 */
package com.galrotor.libs.httpdns.webview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 按添加顺序把回调分发给各 WebHook：拦截请求与跳转由第一个处理的 hook 决定，其余回调每个 hook 都会收到
 */
public class WebHookDispatcher extends SimpleWebHook {

    /**
     * Copy-on-write list: a hook can be added while a callback loop is running, and the loop keeps
     * iterating the snapshot it started with.
     */
    private final List<SimpleWebHook> webHooks = new CopyOnWriteArrayList<>();

    public void addWebHook(SimpleWebHook webHook) {
        // Null and a hook that is already present (by equals) are ignored, so a hook never runs
        // twice for one callback.
        if (webHook != null && !webHooks.contains(webHook)) {
            webHooks.add(webHook);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // If the first and third hooks would both return a response, the first one's is used and
        // the third is never called.
        for (SimpleWebHook hook : webHooks) {
            WebResourceResponse response = hook.shouldInterceptRequest(view, request);
            if (response != null) {
                return response;
            }
        }
        return null;
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // All hooks receive the same SslErrorHandler, and none of them stops the loop.
        for (SimpleWebHook hook : webHooks) {
            hook.onReceivedSslError(view, handler, error);
        }
    }

    @Override
    public void onReceivedError(WebView view, String url, int errorCode, String description) {
        for (SimpleWebHook hook : webHooks) {
            hook.onReceivedError(view, url, errorCode, description);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        for (SimpleWebHook hook : webHooks) {
            hook.onReceivedError(view, request, error);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        for (SimpleWebHook hook : webHooks) {
            hook.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        for (SimpleWebHook hook : webHooks) {
            hook.onPageFinished(view, url);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        for (SimpleWebHook hook : webHooks) {
            // True from any hook stops the loop and tells the WebView the URL has been handled.
            if (hook.shouldOverrideUrlLoading(view, url)) {
                return true;
            }
        }
        return false;
    }
}
