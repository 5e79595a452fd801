/*
 * Serves WebView GET requests over OkHttp, using the Dns that IpDns builds from SQHttpDns for the
 * request's host. shouldInterceptRequest runs a series of checks: the init flag, the SQHttpDns
 * switch, the activity state, the method, the scheme, the favicon rule and a non-null Dns. It
 * returns null at the first check that fails, which lets the WebView load the URL itself. When all
 * checks pass, it copies the request headers, the saved user agent and the WebView cookies onto a
 * blocking OkHttp call, writes any Set-Cookie back to CookieManager and wraps the body in a
 * WebResourceResponse.
 */
package com.galrotor.libs.httpdns.webview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.utils.Logger;
import com.galrotor.libs.httpdns.IpDns;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Dns;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * WebView 的 GET 请求（http/https，非 favicon）在域名能由 HTTPDNS 解析时改由 OkHttp 按解析出的 IP 加载；
 * 开关未开、未初始化或加载失败时交回 WebView 自己加载
 */
public class HttpDnsWebHook extends SimpleWebHook {

    /**
     * One shared client with redirects turned off; each request derives a client from it through
     * newBuilder, which shares its connection pool, so only the Dns differs between requests.
     */
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient.Builder().followRedirects(false).build();

    private final WebErrorReporter errorReporter;
    private final WebEventReporter eventReporter;
    /**
     * Null until onWebInit receives a web view; while it is empty, any User-Agent header copied
     * from the request stays.
     */
    private String userAgent;
    /**
     * False until setInit(true) is called; while it is false, every request falls through to the
     * WebView.
     */
    private boolean init;
    private Activity activity;
    /**
     * activity.isFinishing is checked only when this is true, and a null activity skips the check.
     */
    private boolean activityMode;

    public HttpDnsWebHook(WebErrorReporter errorReporter, WebEventReporter eventReporter) {
        this.errorReporter = errorReporter;
        this.eventReporter = eventReporter;
    }

    /**
     * Keeps the web view's user agent for the requests made in its place.
     */
    public void onWebInit(WebView webView) {
        if (webView != null) {
            // Read once here, so a later change to the web view's user agent is not picked up.
            userAgent = webView.getSettings().getUserAgentString();
        }
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    /**
     * In activity mode nothing is intercepted once the activity is finishing.
     */
    public void setActivityMode(Activity activity, boolean activityMode) {
        this.activity = activity;
        this.activityMode = activityMode;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // A null request also returns null, which lets WebHookDispatcher move on to the next hook.
        if (!init || request == null || !SQHttpDns.getInstance().isHttpDnsWebViewEnable()) {
            return null;
        }
        if (activityMode && activity != null && activity.isFinishing()) {
            return null;
        }
        Uri uri = request.getUrl();
        String url = uri.toString();
        // WebResourceRequest provides no body, so only GET can be replayed this way; other
        // methods, non-http(s) schemes and favicons stay with the WebView.
        if (!"GET".equalsIgnoreCase(request.getMethod()) || !WebUtils.isHttpScheme(url) || WebUtils.isFavicon(uri)) {
            return null;
        }
        // A null Dns hands the request back to the WebView without any network call.
        Dns dns = IpDns.createIfResolved(SQHttpDns.getInstance(), uri.getHost());
        if (dns == null) {
            return null;
        }
        try {
            Request.Builder builder = new Request.Builder().url(url).get();
            if (request.getRequestHeaders() != null) {
                // Request headers are copied first, so the User-Agent and Cookie set below replace
                // any copies with the same name, because header() overwrites.
                for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            if (!TextUtils.isEmpty(userAgent)) {
                builder.header("User-Agent", userAgent);
            }
            // Cookies come from the shared CookieManager store for this exact URL.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (!TextUtils.isEmpty(cookie)) {
                builder.header("Cookie", cookie);
            }
            // execute() blocks; WebView calls shouldInterceptRequest off the UI thread. Any
            // exception here, such as a connect failure, is caught below and hands the request
            // back.
            Response response = BASE_CLIENT.newBuilder().dns(dns).build().newCall(builder.build()).execute();
            // redirects and empty bodies are left to the web view
            if (response.code() < 200 || response.code() >= 300 || response.code() == 204 || response.body() == null) {
                // Closing releases the connection because the body will not be read; for example,
                // a 302 lands here because redirects are off, and the WebView then loads the URL
                // and follows the redirect itself.
                response.close();
                return null;
            }
            // Each Set-Cookie value is written back so that the WebView and later intercepted
            // requests send it.
            for (String setCookie : response.headers("Set-Cookie")) {
                CookieManager.getInstance().setCookie(url, setCookie);
            }
            ResponseBody body = response.body();
            MediaType type = body.contentType();
            // Parameters are dropped from the MIME type: "text/css; charset=utf-8" gives
            // "text/css" and encoding "UTF-8"; a missing Content-Type defaults to text/html and
            // UTF-8.
            String mimeType = type == null ? "text/html" : type.type() + "/" + type.subtype();
            String encoding = type == null || type.charset() == null ? "UTF-8" : type.charset().name();
            Map<String, String> headers = new HashMap<>();
            // response.header(name) returns only the last value, so a repeated header becomes a
            // single map entry.
            for (String name : response.headers().names()) {
                headers.put(name, response.header(name));
            }
            // HTTP/2 responses carry no reason phrase, and WebResourceResponse rejects an empty
            // one, so "OK" fills the gap.
            String reason = TextUtils.isEmpty(response.message()) ? "OK" : response.message();
            if (eventReporter != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", url);
                eventReporter.reportWebEvent("web_http_dns", params);
            }
            // The body stream passes to the WebView unread, so the response is left open for it to
            // be read.
            return new WebResourceResponse(mimeType, encoding, response.code(), reason, headers, body.byteStream());
        } catch (Exception e) {
            Logger.e("[webview] http dns load failed: " + url + ", " + e.getMessage());
            if (errorReporter != null) {
                Map<String, Object> params = new HashMap<>();
                params.put("url", url);
                params.put("message", String.valueOf(e.getMessage()));
                // A failure in the network call or while building the response is logged and
                // reported, then null returns the URL to the WebView.
                errorReporter.reportError(WebEvent.WEB_DNS_UNSUPPORTED_ERROR, params);
            }
            return null;
        }
    }
}
