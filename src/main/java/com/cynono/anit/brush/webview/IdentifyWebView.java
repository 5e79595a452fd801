/*
 * A DWebView for the captcha page. It only adds the two constructors, so it can be built in code
 * or inflated from XML with attributes.
 */
package com.cynono.anit.brush.webview;

import android.content.Context;
import android.util.AttributeSet;

import wendu.dsbridge.DWebView;

/**
 * 图形验证码页面的 WebView，页面通过 JS 桥调用 IdentifyJsApi
 */
public class IdentifyWebView extends DWebView {

    public IdentifyWebView(Context context) {
        super(context);
    }

    public IdentifyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
