/*
 * Static helpers that classify urls. One checks whether a path looks like a site-icon request; the
 * other checks whether a url string uses http or https.
 */
package com.galrotor.libs.httpdns.webview;

import android.net.Uri;
import android.text.TextUtils;

public class WebUtils {
    private static final String[] FAVICON_PATTERNS = {
            "/favicon.ico",
            "/favicon.png",
            "/favicon.gif",
            "/favicon.svg",
            "/apple-touch-icon",
            "/apple-touch-icon-precomposed",
            "/mstile-",
            "/browserconfig.xml"
    };

    public static boolean isFavicon(Uri url) {
        if (url == null) return false;
        String path = url.getPath();
        if (path == null) return false;

        for (String pattern : FAVICON_PATTERNS) {
            // This is a substring match anywhere in the path, so "/a/favicon.ico" and
            // "/mstile-144x144.png" both match. The query string is not part of getPath.
            if (path.contains(pattern)) {
                return true;
            }
        }
        return false;
    }


    public static String SCHEME_HTTP = "http:";
    public static String SCHEME_HTTPS = "https:";

    public static boolean isHttpScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return url.startsWith(SCHEME_HTTP) || url.startsWith(SCHEME_HTTPS);
    }
}
