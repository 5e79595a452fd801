/*
 * Enables JavaScript and DOM storage and routes WebViewClient events to one optional callback.
 * Every callback method defaults to doing nothing, so a caller overrides only what it needs. The
 * callback field is read at each event, so it can be set or replaced after construction. With no
 * callback, non-http URLs are still blocked rather than loaded.
 */
package com.tapsdk.tapad.internal.ui.views.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The ad's web view: http(s) pages load in it, other schemes go to the callback, and the page's
 * load start, finish, errors and close reach the callback.
 */
public class ADWebView extends WebView {

    public interface WebViewCallback {
        default void onLoadStart() {
        }

        default void onPageLoaded(String url) {
        }

        default void onPageError(String errorCode) {
        }

        default void onClose(String source) {
        }

        default void handleSchemeUrl(String url) {
        }
    }

    public WebViewCallback callback;

    public ADWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (callback != null) callback.onLoadStart();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (callback != null) callback.onPageLoaded(url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only failures of the main page are reported; errors in subresources and frames
                // are ignored. The code is the WebViewClient error constant converted to text.
                if (callback != null && request.isForMainFrame()) callback.onPageError(String.valueOf(error.getErrorCode()));
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                // Returning false lets the web view load http and https links itself.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    return false;
                }
                if (callback != null) callback.handleSchemeUrl(url);
                // Returning true keeps the web view from loading any other scheme, e.g. an intent:
                // link, which goes only to the callback.
                return true;
            }
        });
    }
}
