/*
 * Captures one WebView download request and works out its file name once, at construction.
 */
package com.tapsdk.tapad;

import android.webkit.URLUtil;

/**
 * A download the landing page's WebView asked for.
 */
public final class WebViewDownloadInfo {
    public final String url;
    public final String userAgent;
    public final String mimeType;
    public final long contentLength;
    public final String fileName;

    public WebViewDownloadInfo(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        this.url = url;
        this.userAgent = userAgent;
        this.mimeType = mimeType;
        this.contentLength = contentLength;
        // guessFileName works from the content disposition, the URL and the MIME type.
        this.fileName = URLUtil.guessFileName(url, contentDisposition, mimeType);
    }

    public final boolean isApk() {
        // Either test is enough: "Game.APK" with a generic MIME type still counts, since the name
        // is lower-cased first.
        return "application/vnd.android.package-archive".equals(mimeType) || fileName.toLowerCase().endsWith(".apk");
    }
}
