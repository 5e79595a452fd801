/*
 * Delegates url-loading decisions to a callback supplied by the caller. It returns false, letting
 * WebView load the url, when no callback was given.
 */
package com.galrotor.libs.httpdns.webview;

import android.webkit.WebView;

public class UrlLoadingWebHook extends SimpleWebHook {
    public interface IOverrideUrlLoadingCallback {
        boolean processUrlLoading(WebView view, String url);
    }

    private final IOverrideUrlLoadingCallback overrideUrlLoadingCallback;

    public UrlLoadingWebHook(IOverrideUrlLoadingCallback overrideUrlLoadingCallback) {
        this.overrideUrlLoadingCallback = overrideUrlLoadingCallback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (overrideUrlLoadingCallback != null) {
            return overrideUrlLoadingCallback.processUrlLoading(view, url);
        }
        return false;
    }
}
