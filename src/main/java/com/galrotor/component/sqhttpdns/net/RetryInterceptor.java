/*
 * OkHttp interceptor that, when HTTP DNS is enabled globally and the request's host has a
 * non-empty IP from getIpByStrategy, sends the request up to two times. It reports each failed
 * attempt to QualityReportManager and afterwards calls HttpDns.removeHostIp for that host. Any
 * other request passes through unchanged in a single proceed call.
 */
package com.galrotor.component.sqhttpdns.net;

import android.text.TextUtils;

import com.galrotor.component.sqhttpdns.SQHttpDns;
import com.galrotor.component.sqhttpdns.manager.HttpDnsHostIpManager;
import com.galrotor.component.sqhttpdns.manager.QualityReportManager;
import com.galrotor.component.sqhttpdns.utils.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {

    private static final String TAG = RetryInterceptor.class.getSimpleName();

    // 请求最大次数
    private static final int REQUEST_RETRY_COUNT = 2;

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // 全局开关判断
        if (!SQHttpDns.getInstance().isHttpDnsGlobalEnable()) {
            // 开关未打开，不做处理
            Logger.i(TAG + "==> intercept(), " + "\u5168\u5c40HttpDns\u5f00\u5173\u672a\u6253\u5f00");
            // With the global switch off, no lookup, retry or report happens for any request.
            return chain.proceed(request);
        }
        // 域名
        String host = request.url().host();
        // 获取IP
        String hostIp = HttpDnsHostIpManager.getInstance().getIpByStrategy(host);
        // An empty IP from the strategy means the request goes through once without retries or
        // removeHostIp.
        if (TextUtils.isEmpty(hostIp)) {
            // 不是逃生域名或IP为空，不做处理
            Logger.i(TAG + "==> intercept(), " + "\u57df\u540d: " + host + ", IP: " + hostIp + ", \u4e0d\u5728\u9003\u751f\u5217\u8868\u6216IP\u4e0d\u5408\u6cd5");
            return chain.proceed(request);
        }
        // 自定义重试次数
        Response response = retryRequest(chain, request);
        // 删除内存IP数据
        HttpDns.removeHostIp(host);
        // Reached only when retryRequest returns normally; on a thrown exception, retryRequest
        // calls removeHostIp itself before throwing.
        return response;
    }

    /**
     * 发起请求，失败后重试，最多请求REQUEST_RETRY_COUNT次
     *
     * @param chain   Chain
     * @param request Request
     * @return Response
     */
    private Response retryRequest(Chain chain, Request request) throws IOException {
        // A null argument surfaces as an IOException, which OkHttp passes to the caller like any
        // network error.
        if (chain == null || request == null) {
            Logger.i(TAG + "==> retryRequest(), chain \u6216 request \u4e3a\u7a7a!");
            throw new IOException("chain or request is null!");
        }
        // exception keeps the last IOException seen; response keeps the last response received,
        // which after two non-success attempts is the second, still-open one.
        IOException exception = null;
        Response response = null;
        // 请求地址URL
        String urlString = request.url().toString();
        // 请求的域名
        String host = request.url().host();
        for (int i = 1; i <= REQUEST_RETRY_COUNT; i++) {
            Logger.i(TAG + "==> retryRequest(), \u57df\u540d: " + host + ", \u7b2c " + i + " \u6b21\u8bf7\u6c42\u5f00\u59cb, url: " + urlString);
            // 请求开始时间
            long startTime = System.currentTimeMillis();
            try {
                // Each attempt re-proceeds the same Request, and getHostIp is read only
                // afterwards, for logging and reporting.
                response = chain.proceed(request);
                // 使用的IP
                String hostIp = HttpDns.getHostIp(host);
                if (response.isSuccessful()) {
                    // 请求成功
                    Logger.i(TAG + "==> retryRequest(), \u57df\u540d: " + host + ", \u7b2c " + i + " \u6b21\u8bf7\u6c42\u6210\u529f, IP: " + hostIp);
                    // A successful status returns at once, so a successful attempt is never
                    // reported and no further attempt runs.
                    return response;
                } else {
                    // 请求失败
                    String message = "\u63a5\u53e3\u8bf7\u6c42\u5931\u8d25\uff0c\u72b6\u6001\u7801: " + response.code();
                    Logger.e(TAG + "==> retryRequest(), \u57df\u540d: " + host + ", \u7b2c " + i + " \u6b21\u8bf7\u6c42\u5931\u8d25, " + message + ", IP: " + hostIp);
                    // 质量上报
                    QualityReportManager.getInstance().reportEscapeRequest(
                            "20902", startTime, i,
                            urlString, hostIp, message);
                    // OkHttp makes no new request while the previous response is open
                    if (i < REQUEST_RETRY_COUNT) {
                        // The last failing response is left open because it may be returned to the
                        // caller.
                        response.close();
                    }
                }
            } catch (IOException e) {
                // The IOException is recorded rather than rethrown, so the loop still makes the
                // second attempt.
                exception = e;
                // 使用的IP
                String hostIp = HttpDns.getHostIp(host);
                Logger.e(TAG + "==> retryRequest(), \u57df\u540d: " + host + ", \u7b2c " + i + " \u6b21\u8bf7\u6c42\u5931\u8d25: " +
                        e.getMessage() + ", IP: " + hostIp + ", url: " + urlString);
                // 质量上报
                QualityReportManager.getInstance().reportEscapeRequest(
                        "20902", startTime, i,
                        urlString, hostIp, e.getMessage());
            }
        }
        // Any recorded IOException is rethrown after the loop. For example, if attempt 1 throws
        // and attempt 2 gets a 500, the exception from attempt 1 is what the caller receives.
        if (exception != null) {
            HttpDns.removeHostIp(host);
            // 异常抛出
            throw exception;
        }
        // Reached only when neither attempt threw, so this is the second non-success response.
        return response;
    }

}
