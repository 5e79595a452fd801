/*
 * Creates its ADWebView in onCreateView and destroys it in onDestroyView, so the web view lives
 * only as long as the dialog's view.
 */
package com.tapsdk.tapad.internal.ui.views.web;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Full-screen dialog showing the page of its "url" argument in an ADWebView; the web view tells
 * the callback, which closes the dialog when it is done with the page.
 */
public class WebPageDialog extends DialogFragment {
    public ADWebView webView;
    public ADWebView.WebViewCallback callback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No frame and a full-screen theme without an action bar let the page fill the screen.
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_DeviceDefault_NoActionBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new ADWebView(getActivity());
        // The callback is copied at this point, so it must be assigned before the view is created.
        // Later changes to the field do not reach the web view.
        webView.callback = callback;
        // Without arguments or a url entry, the dialog shows an empty web view.
        String url = getArguments() != null ? getArguments().getString("url") : null;
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            // Destroyed before super, while the fragment still holds it. Nulling the field
            // prevents a second destroy.
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
