/*
 * Subclass of the dsbridge DWebView that adds an onActivityResult method for the hosting activity
 * to forward page results to.
 */
package com.game.usdk.weidget.webview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

/**
 * SDK 网页使用的 JS 桥 WebView，页面结果由所在 Activity 转交
 */
public class DWebView extends wendu.dsbridge.DWebView {

    public DWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
