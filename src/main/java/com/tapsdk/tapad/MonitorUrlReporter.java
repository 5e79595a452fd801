/*
 * Turns monitor URLs and a params map into fire-and-forget GET requests. report splits the params
 * into macros and plain query entries, resolves each URL through UrlUtils, and queues send on the
 * IO executor. send opens the connection with the ad's headers and reads only the status code.
 */
package com.tapsdk.tapad;

import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Pings an ad's third-party monitor URLs (view, click, deeplink, install, reminder, landing page)
 * with GET requests on the IO executor; answers are ignored. A params key written as a macro
 * ("__NAME__") fills the query values that name it; other keys are added to the query. Request
 * headers come from the ad's DynamicHeader templates.
 */
public final class MonitorUrlReporter {

    public static final class InstanceHolder {
        public static final MonitorUrlReporter INSTANCE = new MonitorUrlReporter();
    }

    /**
     * Behaves like the three-argument form, with no headers.
     */
    public static void report(List<String> urls, Map<String, ?> params) {
        report(urls, params, null);
    }

    public static void reportUrl(String url, Map<String, ?> params, List<DynamicHeader> headers) {
        report(Collections.singletonList(url), params, headers);
    }

    public static void report(List<String> urls, Map<String, ?> params, List<DynamicHeader> headers) {
        if (urls == null || urls.isEmpty()) {
            return;
        }
        HashMap<String, String> macros = new HashMap<>();
        HashMap<String, String> query = new HashMap<>();
        // Null keys and null values are dropped; values become text through String.valueOf, so 12L
        // becomes "12", and only keys beginning with "__" act as macros.
        if (params != null) {
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    (entry.getKey().startsWith("__") ? macros : query).put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        HashMap<String, String> headerMap = UrlUtils.toHeaderMap(headers);
        // The loop runs over a copy, so a caller that later changes its list does not affect it;
        // null and empty URLs are skipped.
        for (String url : new ArrayList<>(urls)) {
            if (!TextUtils.isEmpty(url)) {
                // Macros are resolved first and the query entries merged afterwards, and every URL
                // gets its own copy of the query map.
                String target = UrlUtils.mergeQueryParams(UrlUtils.resolveQueryPlaceholders(url, macros), new HashMap<>(query));
                TaskExecutor.executeIo(() -> send(target, headerMap));
            }
        }
    }

    public static void send(String url, Map<String, String> headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect and the read may each wait up to 10 seconds on an IO thread.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Reading the status code is what sends the request; the body is never read.
            connection.getResponseCode();
        } catch (Exception e) {
            e.getMessage();
        } finally {
            // The connection is disconnected whether the request succeeded or threw.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
