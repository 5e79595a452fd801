/*
 * Eagerly builds one OkHttpClient with a 10 s connect timeout and 20 s read and write timeouts. It
 * is handed out through a static singleton, so every caller shares its connection pool and
 * settings.
 */
package com.tapsdk.tapad;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The SDK's shared OkHttp client; the API clients are derived from it.
 */
public final class HttpClientHolder {
    private static final HttpClientHolder INSTANCE = new HttpClientHolder();

    public final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .writeTimeout(20, TimeUnit.SECONDS)
            .build();

    public static HttpClientHolder getInstance() {
        return INSTANCE;
    }
}
