/*
 * Sends signed GET requests to the HTTPDNS service and passes the decoded response envelope to an
 * ICallback. Callers pick a host or IP with getRequestHostOrIp, build the URL with generateUrl,
 * add time and sign from generateCommonParams, then call asyncGet. asyncGet reuses one
 * OkHttpClient until the configured timeout changes.
 */
package com.galrotor.component.sqhttpdns.net;

import com.galrotor.component.sqhttpdns.data.DnsConfigInfo;
import com.galrotor.component.sqhttpdns.manager.HttpDnsCacheManager;
import com.galrotor.component.sqhttpdns.utils.SecureUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * HTTPDNS 服务的网络请求。使用不经过 HTTPDNS 的普通 OkHttpClient，超时取服务配置的 timeout。
 * 返回包为 {"code":0,"msg":"","data":...}，code 为 0 时成功
 */
public final class NetworkBase {

    private static final NetworkBase INSTANCE = new NetworkBase();

    private final Random random = new Random();
    private OkHttpClient client;
    private long clientTimeout;

    private NetworkBase() {
    }

    public static NetworkBase getInstance() {
        return INSTANCE;
    }

    /**
     * The service domain when asked for it or when there is no IP, else one of the IPs at random.
     */
    public String getRequestHostOrIp(boolean useHost, String[] ips) {
        // With ips {"a","b"} and useHost false, each call picks either one with equal odds; a null
        // or empty array always gives the domain.
        if (useHost || ips == null || ips.length == 0) {
            return IUrlConstants.HTTP_DNS_SERVER_DOMAIN;
        }
        return ips[random.nextInt(ips.length)];
    }

    public String generateUrl(String hostOrIp, String path) {
        return "https://" + hostOrIp + "/" + path;
    }

    /**
     * time (seconds) and sign = MD5(signSource + time).
     */
    public Map<String, String> generateCommonParams(String signSource) {
        Map<String, String> map = new HashMap<>();
        // Seconds, not milliseconds: 12345678 ms becomes "12345", and that same text is both sent
        // and signed.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        map.put("time", time);
        map.put("sign", SecureUtils.generateMD5(signSource + time));
        return map;
    }

    private synchronized OkHttpClient getClient() {
        DnsConfigInfo config = HttpDnsCacheManager.getInstance().getServerConfigObject();
        // A missing config or a timeout of 0 or less falls back to 5000 ms, which is used for both
        // connect and read.
        long timeout = config != null && config.getTimeout() > 0 ? config.getTimeout() : 5000;
        // Rebuilt only when the effective timeout differs from the one the client was built with,
        // so a config change takes effect on the next request.
        if (client == null || clientTimeout != timeout) {
            clientTimeout = timeout;
            client = new OkHttpClient.Builder()
                    .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS)
                    .build();
        }
        return client;
    }

    public void asyncGet(String url, Map<String, String> query, ICallback callback) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            // An unparsable URL fails at once with code -1, on the calling thread, and no request
            // is sent.
            callback.onFailure(-1, "bad url: " + url);
            return;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        if (query != null) {
            for (Map.Entry<String, String> entry : query.entrySet()) {
                // A null value is sent as an empty parameter rather than dropped.
                builder.addQueryParameter(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        Request request = new Request.Builder().url(builder.build()).get().build();
        getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful() || r.body() == null) {
                        callback.onFailure(r.code(), r.message());
                        return;
                    }
                    JSONObject json = new JSONObject(r.body().string());
                    // A missing code reads as -1, so a malformed envelope counts as a failure;
                    // data that is absent or JSON null reaches onSuccess as "", and an object
                    // reaches it as its JSON text.
                    int code = json.optInt("code", -1);
                    String msg = json.optString("msg");
                    if (code != 0) {
                        callback.onFailure(code, msg);
                        return;
                    }
                    Object data = json.opt("data");
                    callback.onSuccess(code, msg, data == null || data == JSONObject.NULL ? "" : data.toString());
                } catch (Exception e) {
                    // Bad JSON or a failed body read ends here with code -1.
                    callback.onFailure(-1, e.getMessage());
                }
            }
        });
    }
}
