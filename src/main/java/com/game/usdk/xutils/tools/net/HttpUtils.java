/*
 * Synchronous HTTP helpers that block until a response arrives or a 30 s timeout passes, so they
 * must run off the main thread. get appends the encoded params to the URL, post sends them as a
 * form body, and postJson sends a JSON string. All three go through request, which never throws
 * and always returns a LogResp serialized by Gson. Callers parse that JSON and check error, since
 * bodies of HTTP error statuses still land in result.
 */
package com.game.usdk.xutils.tools.net;

import com.game.usdk.xutils.http.response.LogResp;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 阻塞式 HTTP 请求，返回 LogResp 的 JSON：result 为响应原文，error 为失败原因
 */
public class HttpUtils {
    public static final String METHOD_GET = "GET";
    public static final String METHOD_POST = "POST";

    private static final Gson GSON = new Gson();

    public static String get(String url, HashMap<String, String> params) {
        String query = encode(params);
        // Uses & when the URL already has a query, e.g. "a?x=1" with y=2 becomes "a?x=1&y=2".
        // Empty params leave the URL unchanged.
        String realUrl = query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query;
        return request(METHOD_GET, realUrl, null, null);
    }

    public static String post(String url, HashMap<String, String> params) {
        return request(METHOD_POST, url, encode(params), "application/x-www-form-urlencoded");
    }

    public static String postJson(String url, String json) {
        return request(METHOD_POST, url, json, "application/json; charset=utf-8");
    }

    private static String encode(HashMap<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Entries with null values are left out rather than sent as "null". Pairs follow
                // HashMap iteration order, not insertion order.
                if (entry.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append("=")
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    private static String request(String method, String url, String body, String contentType) {
        LogResp resp = new LogResp();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Statuses of 400 and above are read from the error stream, so a 500 body ends up in
            // result with error left unset. The error stream may be null, which the loop's null
            // check covers.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; in != null && (n = in.read(b)) > 0; ) {
                buf.write(b, 0, n);
            }
            resp.result = buf.toString("UTF-8");
        } catch (Exception e) {
            // Timeouts, connection failures and write errors all end here, with the exception
            // message after the prefix.
            resp.error = "net error, reason:" + e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return GSON.toJson(resp);
    }
}
