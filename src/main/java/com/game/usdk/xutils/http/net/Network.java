/*
 * Network interface with one method per HTTP verb, each taking a URL, headers and parameters. The
 * methods return nothing, so results arrive only through the NetworkCallback.
 */
package com.game.usdk.xutils.http.net;

import java.util.Map;

/**
 * 网络请求接口
 */
public interface Network {
    void get(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);

    void post(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);

    void put(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);

    void delete(String url, Map<String, String> headers, Map<String, String> params, NetworkCallback callback);
}
