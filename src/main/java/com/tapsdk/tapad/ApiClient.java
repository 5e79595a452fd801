/*
 * Sends HTTP requests through one shared OkHttpClient against a fixed base URL. executeRequest
 * merges query parameters, resolves a User-Agent, sends a string body and returns the response
 * text. requestJson parses that text into an object, and requestProtobuf posts a protobuf message
 * and parses the binary reply with the given parser. requestBid calls requestProtobuf for the bid
 * endpoint and turns IO failures, nonzero codes and error messages into ServerException with a
 * TrackBackData that carries the space id. It schedules enrichment with the track id only when
 * none of these apply; every non-2xx response becomes a ServerException.
 */
package com.tapsdk.tapad;

import android.text.TextUtils;

import com.tapsdk.tapad.model.entities.TapAdReq;
import com.tapsdk.tapad.model.entities.TapAdResp;
import com.tapsdk.tapad.model.entities.TrackBackData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields are set once from a Builder; all requests reuse the same httpClient.
 */
public final class ApiClient {
    public final String baseUrl;
    /**
     * Appended after a browser-style User-Agent in executeRequest, separated by one space.
     */
    public final String userAgent;
    public final OkHttpClient httpClient;

    public ApiClient(Builder builder) {
        this.baseUrl = Builder.getBaseUrl(builder);
        this.userAgent = Builder.getUserAgent(builder);
        this.httpClient = Builder.getHttpClient(builder);
    }

    /**
     * 通用POST请求 - JSON响应
     */
    public final Object requestJson(AbstractTask task, String path,
                         HashMap<String, String> params,
                         HashMap<String, String> headers,
                         JSONObject body) {
        try {
            // A null body throws here; like any other failure in this method it is rethrown
            // unchanged through sneakyThrow.
            String context = body.toString();
            String response = executeRequest(path, params, headers, "POST", context);
            try {
                return JsonParser.parse(response, task);
            } catch (Exception e) {
                // JSONExceptions pass through as is; any other parse failure is wrapped so the
                // message carries the raw response text, with the original kept as cause.
                if (e instanceof JSONException){
                    throw (JSONException)e;
                }
                JSONException jsonException = new JSONException(response + " (caused by: " + e.getMessage() + ")");
                jsonException.initCause(e);
                throw jsonException;
            }
        } catch (Throwable t) {
            // Lets checked exceptions such as IOException or JSONException escape although the
            // method declares none, so callers may see checked types the signature doesn't name.
            throw sneakyThrow(t);
        }
    }

    /**
     * Protocol Buffers格式POST请求
     */
    public final Object requestProtobuf(String path,
                                 HashMap<String, String> params,
                                 HashMap<String, String> headers,
                                 com.google.protobuf.MessageLite body,
                                 com.google.protobuf.Parser<?> parser) throws IOException {
        // 构建URL
        String mergeQueryParams = UrlUtils.mergeQueryParams(this.baseUrl + path, params);
        // Unlike executeRequest, headers must be non-null here, and the User-Agent comes from
        // UserAgentProvider keyed by the base URL rather than from the headers map or
        // this.userAgent.
        Request.Builder builder = new Request.Builder().url(mergeQueryParams);

        // 添加自定义headers
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
        }

        // 添加UserAgent
        String userAgent = UserAgentProvider.Holder.instance.getUserAgent(this.baseUrl);
        if (!TextUtils.isEmpty(userAgent)) {
            builder.addHeader("User-Agent", userAgent);
        }

        // 设置Content-Type为Protocol Buffers
        builder.addHeader("Content-Type", "application/x-protobuf");

        RequestBody requestBody;
        // A null message sends the POST without a body.
        if (body == null) {
            requestBody = null;
        }else {
            requestBody = RequestBody.create(JsonMediaTypes.jsonType, body.toByteArray());
        }

        // 设置请求方法和Body
        builder.method("POST", requestBody);

        // 发起请求
        Call call = httpClient.newCall(builder.build());
        // try-with-resources closes the response on every path, including after a thrown
        // ServerException.
        try (Response response = call.execute()) {

            // 处理响应
            if (!response.isSuccessful()) {
                // Failures while reading the error body are swallowed, so the ServerException
                // still carries the status code and message, with an empty body.
                String errorBody = "";
                if (response.body() != null) {
                    try {
                        errorBody = response.body().string();
                    } catch (Throwable ignored) {}
                }
                throw new ServerException(
                        response.code(),
                        response.message(),
                        errorBody,
                        null
                );
            }

            // A missing body yields null, which requestBid treats as success with an empty token.
            if (response.body() != null) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // parseFrom can throw InvalidProtocolBufferException, an IOException, which
                    // requestBid maps to code 102001.
                    byte[] protobufBytes = responseBody.bytes();
                    // 调用解析器
                    return parser.parseFrom(protobufBytes);
                }
                return null;
            } else {
                return null;
            }
        }
    }

    /**
     * 广告竞价请求 - Protocol Buffers响应
     */
    public final TapAdResp.BidResponse requestBid(HashMap<String, String> params,
                                            HashMap<String, String> headers,
                                            TapAdReq.BidRequest body) {
        // Stays -1 when the request has no impressions or the impression's space id is negative;
        // otherwise it is that space id, used in every TrackBackData built below.
        long cacheSpaceId = -1;
        if (body.getImpressionsCount() > 0){
            cacheSpaceId = body.getImpression().getSpaceId();
            if (cacheSpaceId < 0){
                cacheSpaceId = -1;
            }
        }
        IoniaManager ioniaManager = IoniaManager.INSTANCE;
        TapAdResp.BidResponse resp = null;
        try {
            // Only IOException is mapped here; a ServerException for a non-2xx status is unchecked
            // and propagates unchanged, with null TrackBackData.
            resp = (TapAdResp.BidResponse) this.requestProtobuf("/bid/adn_sdk/api_v2", params, headers, body, TapAdResp.BidResponse.parser());
        }catch (IOException e){
            ErrorCode err = ErrorCode.UNKNOWN_ERROR;
            final String message = e.getMessage();
            // Code 102001 uses the IO message as the message and a fixed string as the detail.
            throw new ServerException(102001, message, "\u7f51\u7edc\u5f02\u5e38", new TrackBackData(cacheSpaceId, "", ""));
        }
        // A nonzero server code is rethrown as is, with the server's error message or a default
        // reason in both text slots, plus the request and track ids.
        if (resp != null && resp.getCode() != 0) {
            String reason = "\u672a\u83b7\u53d6\u5230\u5e7f\u544a\u7d20\u6750:\u672a\u77e5\u9519\u8bef";
            if (!TextUtils.isEmpty(resp.getErrorMessage())) {
                reason = resp.getErrorMessage();
            }
            throw new ServerException(resp.getCode(), reason, reason, new TrackBackData(cacheSpaceId, resp.getRequestId(), resp.getTrackId()));
        }
        // Code 0 with a non-empty error message is still a failure, reported as 102006.
        if (resp != null && (!TextUtils.isEmpty(resp.getErrorMessage()))){
            throw new ServerException(102006, resp.getErrorMessage(), resp.getErrorMessage(), new TrackBackData(cacheSpaceId, resp.getRequestId(), resp.getTrackId()));
        }
        // The token is empty when the response is null or has no track id.
        String token = "";
        if (resp != null){
            token = resp.getTrackId();
            if (token == null){
                token = "";
            }
        }
        // Reached only when no exception was thrown above.
        ioniaManager.scheduleEnrich(token, false);
        return resp;
    }

    /**
     * 执行HTTP请求
     */
    public final String executeRequest(String path,
                                  HashMap<String, String> params,
                                  HashMap<String, String> headers,
                                  String method,
                                  String context) throws IOException {

        // 构建URL
        String url = UrlUtils.mergeQueryParams(this.baseUrl + path, params);
        Request.Builder builder = new Request.Builder().url(url);

        // A User-Agent entry in headers is held back instead of added, and serves as the fallback
        // when the provider has no UA.
        String userAgent = "";
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey().equals("User-Agent")) {
                    userAgent = entry.getValue();
                } else {
                    builder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        String finalUa = "";
        // 添加UserAgent
        String uaTemp = UserAgentProvider.Holder.instance.userAgent;
        // With the remote flag equal to 1, the SDK suffix is appended only for URLs that
        // UserAgentProvider.matchesHost accepts. For example, provider UA "X" and a non-matching
        // URL give "X", while with the flag off every URL gets "X " plus this.userAgent. The
        // default of -1 counts as off.
        boolean isUAEnable = ((Integer) RemoteConfig.get("browser_ua_enable", Integer.class, -1)) == 1;
        if (isUAEnable) {
            if (uaTemp != null && uaTemp.length() > 0){
                if (UserAgentProvider.matchesHost(url)){
                    finalUa = uaTemp + " " + this.userAgent;
                }else{
                    finalUa = uaTemp;
                }
            }else if(userAgent != null && userAgent.length() > 0){
                if (UserAgentProvider.matchesHost(url)){
                    finalUa = userAgent + " " + this.userAgent;
                }else{
                    finalUa = userAgent;
                }
            }
        }else {
            if (uaTemp != null && uaTemp.length() > 0){
                finalUa = uaTemp + " " + this.userAgent;
            }else if(userAgent != null && userAgent.length() > 0){
                finalUa = userAgent + " " + this.userAgent;
            }
        }

        // An empty finalUa leaves the request with no User-Agent from this code, because the
        // caller's value was held back in the loop above.
        if (finalUa.length() > 0) {
            // Clears any User-Agent already on the builder so only one value is sent.
            builder.removeHeader("User-Agent");
            builder.addHeader("User-Agent", finalUa);
        }
        RequestBody body = null;
        // A null context builds the request without a body.
        if (context == null) {
            builder.method(method, body);
        } else {
            String contentType = null;
            if (headers != null && headers.containsKey("Content-Type")){
                if (headers.get("Content-Type") != null){
                    contentType = headers.get("Content-Type");
                }
            }
            // The Content-Type from headers, which the loop above also added as a header, sets the
            // body's media type; a missing or empty value falls back to application/json.
            if (contentType == null || contentType.length() == 0){
                body = RequestBody.create(MediaType.parse("application/json"), context);
            }else{
                body = RequestBody.create(MediaType.parse(contentType), context);
            }
            builder.method(method, body);
        }

        Response response = null;
        try{
            response = httpClient.newCall(builder.build()).execute();
            if (!response.isSuccessful()) {
                String errorBody = "";
                if (response.body() != null) {
                    errorBody = response.body().string();
                } else {
                    errorBody = "";
                }
                throw new ServerException(response.code(), response.message(), errorBody, null);
            }

            // An exact match on application/octet-stream returns an empty string instead of the
            // body; a value with parameters such as a charset does not match.
            if ("application/octet-stream".equals(response.headers().get("Content-Type"))){
                return "";
            }

            // 返回响应内容
            if (response.body() == null) {
                return "";
            }

            return response.body().string();
        }catch (Throwable e){
            if (!(e instanceof ServerException)){
                throw new ServerException(9999, e.getMessage(), "", null);
            }else{
                throw e;
            }
        }finally {
            // The response is closed in finally on all paths; errors from close are ignored.
            if (response != null) {
                try {
                    response.close();
                } catch (Exception e) {
                }
            }
        }
    }

    // 不声明受检异常地重新抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is rethrown unchanged; the RuntimeException
        // return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

    /**
     * Mutable holder read by the ApiClient constructor through the static getters; the values are
     * not checked, so null fields reach ApiClient as null.
     */
    public static final class Builder {
        public String baseUrl;
        public String userAgent;
        public OkHttpClient httpClient;

        public static String getBaseUrl(Builder builder) {
            return builder.baseUrl;
        }

        public static String getUserAgent(Builder builder) {
            return builder.userAgent;
        }

        public static OkHttpClient getHttpClient(Builder builder) {
            return builder.httpClient;
        }
    }
}
