/*
 * Static helpers that rebuild URLs with android.net.Uri by merging, overriding, appending or
 * substituting query parameters. They also turn dynamic header definitions into a header map and
 * pull an error code and message out of a server error body. Several helpers remove consumed keys
 * from the map passed in, so callers should not reuse that map afterwards. Output parameter order
 * follows HashMap or Uri iteration and is not guaranteed.
 */
package com.tapsdk.tapad;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * URL 处理工具类
 */
public final class UrlUtils {
    /**
     * 为URL添加或覆盖查询参数
     */
    public static String mergeQueryParams(String originalUrl, Map<String, String> params) {
        // A null or empty map returns the URL unchanged.
        if (params == null || params.isEmpty()) {
            return originalUrl;
        }
        HashMap<String, String> existParams = new HashMap<>();

        Uri uri = Uri.parse(originalUrl);
        for (String queryKey : uri.getQueryParameterNames()) {
            String queryValue = uri.getQueryParameter(queryKey);
            // getQueryParameter gives only the first value, so repeated keys collapse to one, and
            // parameters with empty values are dropped from the result.
            if (queryKey != null && !queryKey.isEmpty() && queryValue != null && !queryValue.isEmpty()) {
                existParams.put(queryKey, queryValue);
            }
        }

        // The query is cleared and rebuilt from the collected map, so the original parameter order
        // is lost.
        Uri.Builder builder = Uri.parse(originalUrl).buildUpon().clearQuery();
        for (Map.Entry<String, String> p : existParams.entrySet()) {
            String key = p.getKey();
            Object value = p.getValue();

            if (params.containsKey(key)) {
                String valueNew = params.get(key);
                // An empty or null new value keeps the existing value; a non-empty one replaces it
                // and is removed from the caller's map.
                if (valueNew != null && !valueNew.isEmpty()) {
                    builder.appendQueryParameter(key,
                            valueNew);
                    params.remove(key);
                    continue;
                }
            }

            builder.appendQueryParameter(key, String.valueOf(value));
        }

        // Example: "?a=1&b=2" with {b:"9", c:"3"} yields a=1, b=9 and c=3, and the caller's map is
        // left holding only c.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                builder.appendQueryParameter(key, value);
            }
        }
        return builder.build().toString();
    }

    /**
     * Each query value is looked up as a key in defaultValues, so "?id=X" with {X:"42"} becomes
     * "?id=42"; values with no match are copied unchanged, and empty values are dropped.
     */
    public static String resolveQueryPlaceholders(String originalUrl, Map<String, String> defaultValues) {
        if (defaultValues == null || defaultValues.isEmpty()) {
            return originalUrl;
        }
        HashMap<String, String> uriParams = new HashMap<>();

        Uri uri = Uri.parse(originalUrl);
        for (String queryKey : uri.getQueryParameterNames()) {
            String queryValue = uri.getQueryParameter(queryKey);
            if (queryKey != null && !queryKey.isEmpty() && queryValue != null && !queryValue.isEmpty()) {
                uriParams.put(queryKey, queryValue);
            }
        }

        Uri.Builder builder = Uri.parse(originalUrl).buildUpon().clearQuery();
        for (Map.Entry<String, String> p : uriParams.entrySet()) {
            String key = p.getKey();
            Object value = p.getValue();

            if (value instanceof String && defaultValues.containsKey(String.valueOf(value))) {
                String myValue = defaultValues.get(value);
                builder.appendQueryParameter(key, myValue);
            } else {
                builder.appendQueryParameter(key, String.valueOf(value));
            }
        }
        return builder.build().toString();
    }

    /**
     * Type 0 joins the non-empty values with ";", so ["a", "", "b"] becomes "a;b". Type 1 picks
     * one value at random. Other types leave the key empty and add nothing. A later header with
     * the same name overwrites an earlier one.
     */
    public static HashMap toHeaderMap(List<DynamicHeader> dynamicHeaders) {
        HashMap<String, String> headers = new HashMap<>();
        if (dynamicHeaders == null) {
            return headers;
        }

        for (int i = 0; i < dynamicHeaders.size(); ++i) {
            String key = "";
            String value = "";
            DynamicHeader header = dynamicHeaders.get(i);
            int type = header.type;
            if (type == 0) {
                key = header.name;

                StringBuilder chain = new StringBuilder();
                List<String> values = header.values;
                if (values != null) {
                    for (int j = 0; j < values.size(); ++j) {
                        String item = values.get(j);
                        if (item != null && !item.isEmpty()) {
                            if (chain.length() > 0) {
                                chain.append(";");
                            }
                            chain.append(item);
                        }
                    }
                }
                value = chain.toString();
            } else if (type == 1) {
                // Integer.MAX_VALUE is kept when there are no values, so the size check below
                // fails and no value is chosen.
                int rand = Integer.MAX_VALUE;
                if (header.values != null && !header.values.isEmpty()) {
                    rand = new Random().nextInt(header.values.size());
                }

                key = header.name;
                if (header.values != null && header.values.size() > rand) {
                    if (header.values.get(rand) != null
                            && !header.values.get(rand).isEmpty()) {
                        value = header.values.get(rand);
                    }
                }
            }

            if (key != null && !key.isEmpty() && value != null && !value.isEmpty()) {
                headers.put(key, value);
            }
        }

        return headers;
    }

    /**
     * 返回参数格式: {errCode, errMsg}。
     * <p>
     * 若响应体无法解析且 statusCode >= 400，errCode 返回 statusCode、errMsg 返回 responseBody；
     * 若 statusCode >= 400 且 errCode 为 0，errCode 取 statusCode。
     */
    public static Pair<Integer, String> parseApiResponse(ServerException se) {
        // Defaults are -1 and "": the code comes from data.code, and the message from
        // data.error_description, falling back to data.msg when that is empty.
        int errCode = -1;
        String errMsg = "";
        JSONObject json = null;
        try {
            json = new JSONObject(se.responseBody);
            if (json.has("data")) {
                JSONObject dataJson = json.getJSONObject("data");
                if (dataJson.has("code")) {
                    errCode = dataJson.getInt("code");
                }
                if (dataJson.has("error_description")) {
                    errMsg = dataJson.getString("error_description");
                }
                if (errMsg.isEmpty()) {
                    if (dataJson.has("msg")) {
                        errMsg = dataJson.getString("msg");
                    }
                }
            }
        } catch (Exception jsonX) {
            jsonX.getMessage();
            json = null;
            // Parsing failures, including a "data" field that is not an object, land here; the
            // exception's own message is preferred over the JSON error text.
            errMsg = !TextUtils.isEmpty(se.getMessage()) ? se.getMessage() : jsonX.getMessage();
        }

        if (json == null && se.statusCode >= 400) {
            // Example: status 500 with body "oops" returns (500, "oops"); below 400, an unparsable
            // body returns (-1, the message chosen above).
            return new Pair<>(se.statusCode, se.responseBody);
        }

        // Only a code of exactly 0 is replaced; a missing code stays -1 even on a 4xx or 5xx
        // status.
        if (se.statusCode >= 400 && errCode == 0) {
            errCode = se.statusCode;
        }

        return new Pair<>(errCode, errMsg);
    }

    /**
     * Starts from coreUrl and keeps its own query, then adds each parameter of originalUrl, using
     * the value from append where present, then the leftover append entries. A name already in
     * coreUrl can therefore appear twice, and used keys are removed from append.
     */
    public static String mergeQueryInto(
            HashMap append,
            String originalUrl, String coreUrl) {
        Uri uri = Uri.parse(originalUrl);
        Set<String> uriQueryParams = uri.getQueryParameterNames();

        Uri.Builder builder = Uri.parse(coreUrl).buildUpon();

        for (String p : uriQueryParams) {
            if (append.containsKey(p)) {
                builder.appendQueryParameter(p, String.valueOf(append.get(p)));
                append.remove(p);
            } else {
                builder.appendQueryParameter(p, uri.getQueryParameter(p));
            }
        }

        for (Object o : append.entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            builder.appendQueryParameter((String) entry.getKey(), String.valueOf(entry.getValue()));
        }

        return builder.build().toString();
    }

    public static boolean isHttpUrl(String url) {
        // The "http" prefix already covers "https"; the match is case-sensitive, and any string
        // beginning with "http" passes.
        return url != null && !url.isEmpty() && (url.startsWith("http") || url.startsWith("https"));
    }

    /**
     * 为 URL 添加新的查询参数
     * <p>
     * 参数依次追加到 URL 末尾，不检查是否已存在同名参数
     *
     * @param uri              原始 URL
     * @param queryParamsNext  待追加的查询参数
     * @return 追加完毕后的新 URL
     */
    public static String appendQueryParams(String uri, Map<String, Object> queryParamsNext) {
        // Nothing is replaced, so duplicates can result, and a null value is appended as the text
        // "null" by String.valueOf.
        Uri.Builder builder = Uri.parse(uri).buildUpon();
        if (queryParamsNext != null) {
            for (Map.Entry<String, Object> param : queryParamsNext.entrySet()) {
                builder.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return builder.build().toString();
    }

    /**
     * 为 URL 覆写查询参数
     * <p>
     * URL 中已存在的同名参数被替换为给定值，其余给定参数追加到原有参数之后
     *
     * @param uri          原始 URL
     * @param queryParams  待覆写的查询参数
     * @return 追加完毕后的新 URL
     */
    public static String overrideQueryParams(String uri, Map<String, Object> queryParams) {
        Uri uriWithParams = Uri.parse(uri);
        Set<String> paramsNames = uriWithParams.getQueryParameterNames();

        // A null or empty map returns the input string untouched, without normalizing it through
        // Uri.
        if (queryParams == null || queryParams.isEmpty()) {
            return uri;
        }

        Uri.Builder newParams = uriWithParams.buildUpon().clearQuery();

        for (String name : paramsNames) {
            if (queryParams.containsKey(name)) {
                newParams.appendQueryParameter(name, String.valueOf(queryParams.get(name)));
                // Example: "?a=1&b=2" with {b:5, c:6} gives a=1&b=5&c=6; existing names keep their
                // position, and matched keys are removed from the caller's map.
                queryParams.remove(name);
            } else {
                newParams.appendQueryParameter(name, uriWithParams.getQueryParameter(name));
            }
        }
        for (Map.Entry<String, Object> param : queryParams.entrySet()) {
            newParams.appendQueryParameter(param.getKey(), String.valueOf(param.getValue()));
        }
        return newParams.build().toString();
    }
}
