/*
 * Callback for the ad WebView inside a WebPageDialog. Closing opens the stored errorTag through
 * AdClickHandler.openUrl, then dismisses the dialog while allowing state loss. If either step
 * throws, the error is reported as FAIL_TO_SHOW_ERROR_VIEW. The page error, load start and page
 * loaded callbacks do nothing.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.ui.views.web.ADWebView;
import com.tapsdk.tapad.internal.ui.views.web.WebPageDialog;

import java.util.Collections;

/**
 * Handles the close event of the embedded ad WebView and dismisses the web dialog.
 */
public final class WebViewCloseListener implements ADWebView.WebViewCallback {
    public final Activity activity;
    public final String errorTag;
    public final WebPageDialog dialog;

    public WebViewCloseListener(Activity activity, String errorTag, WebPageDialog dialog) {
        this.activity = activity;
        this.errorTag = errorTag;
        this.dialog = dialog;
    }

    @Override
    public final void onClose(String source) {
        try {
            // openUrl runs before dismissal, so if it throws the dialog stays open and only the
            // error report happens.
            AdClickHandler.openUrl(activity, errorTag);
            dialog.dismissAllowingStateLoss();
        } catch (Throwable throwable) {
            ErrorReporter.reportInternalError(InternalErrorCode.FAIL_TO_SHOW_ERROR_VIEW, throwable, Collections.<String, Object>emptyMap());
        }
    }

    /**
     * Page errors are ignored here; only close triggers any action.
     */
    @Override
    public final void onPageError(String errorCode) {
    }

    @Override
    public final void onLoadStart() {
    }

    @Override
    public final void onPageLoaded(String s) {
    }
}
