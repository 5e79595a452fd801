/*
 * Holds error-code constants, such as the one used when WebView cannot use HttpDns.
 */
package com.galrotor.libs.httpdns.webview;

public class WebEvent {

    /**
     * WebView不支持HttpDns时的错误码
     */
    public static final int WEB_DNS_UNSUPPORTED_ERROR = 300;
}
