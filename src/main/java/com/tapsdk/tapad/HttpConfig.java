/*
 * Configuration for a set of weighted URLs, with timeout, retry, cache, logging, thread and header
 * settings, built through the nested Builder. The Builder collects URLs and weights in two
 * parallel lists, and build() rejects an empty URL list before calling the constructor. The
 * constructor copies both lists into new ArrayLists, so later addUrl calls on the same Builder do
 * not reach an existing config. The headers map is shared by reference, and the other values are
 * copied from the Builder's fields.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class HttpConfig {
    /**
     * Parallel to weights: index i of one list belongs to index i of the other, and addUrl keeps
     * them the same length.
     */
    public final ArrayList<String> urls;
    public final ArrayList<Long> weights;

    public final String sdkVersion;
    public final String appId;
    public final String channel;

    /**
     * These field defaults are always overwritten by the constructor with the Builder's values.
     */
    public long cacheDuration = -1;
    public int maxRetries = -1;
    public boolean retryEnabled = true;
    public int connectTimeout = 15000;
    public int readTimeout = 60000;
    public boolean gzipEnabled = true;
    public boolean cacheEnabled = true;
    public boolean debugEnabled = false;
    /**
     * Null when addHeader was never called on the Builder; each key maps to all values added for
     * it, in the order they were added.
     */
    public final HashMap<String, List<String>> headers;
    public boolean logEnabled = true;
    public int threadCount = 5;
    public int maxBodySize = 1024 * 1024;


    public HttpConfig(Builder builder) {
        this.urls = new ArrayList<>(Builder.getUrls(builder));
        this.weights = new ArrayList<>(Builder.getWeights(builder));
        this.sdkVersion = Builder.getSdkVersion(builder);
        this.appId = Builder.getAppId(builder);
        this.channel = Builder.getChannel(builder);
        this.cacheDuration = Builder.getCacheDuration(builder);
        this.maxRetries = Builder.getMaxRetries(builder);
        this.retryEnabled = Builder.isRetryEnabled(builder);
        this.connectTimeout = Builder.getConnectTimeout(builder);
        this.readTimeout = Builder.getReadTimeout(builder);
        Builder.getPoolSize(builder);
        this.gzipEnabled = Builder.isGzipEnabled(builder);
        this.cacheEnabled = Builder.isCacheEnabled(builder);
        this.debugEnabled = Builder.isDebugEnabled(builder);
        Builder.getRetryCount(builder);
        this.headers = Builder.getHeaders(builder);
        this.logEnabled = Builder.isLogEnabled(builder);
        this.threadCount = Builder.getThreadCount(builder);
        this.maxBodySize = Builder.getMaxBodySize(builder);
    }

    public final String getFirstUrl() {
        // Returns null on an empty list, which a config made through build() never has.
        return urls.isEmpty() ? null : urls.get(0);
    }

    public final int getUrlCount() {
        return urls.size();
    }

    /**
     * The weight paired with urls[index]: the mirror's expiry in epoch seconds, Long.MAX_VALUE
     * when it never expires.
     */
    public final long getRealWeight(int index) {
        // Unboxes the stored Long; an index outside 0 to getUrlCount()-1 throws
        // IndexOutOfBoundsException.
        return weights.get(index);
    }

    public static final class Builder {
        public final ArrayList<String> urls = new ArrayList<>();
        public final ArrayList<Long> weights = new ArrayList<>();

        public String sdkVersion;
        public String appId;
        public String channel;

        public long cacheDuration = -1;
        public int maxRetries = -1;
        public boolean retryEnabled = true;
        public int connectTimeout = 15000;
        public int readTimeout = 60000;
        public int poolSize = 3;
        public boolean gzipEnabled = true;
        public boolean cacheEnabled = true;
        public boolean debugEnabled = false;
        public int retryCount = 5;
        public HashMap<String, List<String>> headers;
        public boolean logEnabled = true;
        /**
         * Final, so every built config has threadCount 5 and maxBodySize 1048576 (1024 * 1024).
         */
        public final int threadCount = 5;
        public final int maxBodySize = 1024 * 1024;

        /**
         * A null or empty url is skipped together with its weight, which keeps the lists aligned:
         * addUrl(5, "") then addUrl(7, "a") gives urls ["a"] and weights [7].
         */
        public final Builder addUrl(long weight, String url) {
            if (url != null && !url.isEmpty()) {
                this.urls.add(url);
                weights.add(weight);
            }
            return this;
        }

        /**
         * The map is created lazily, and a repeated key appends rather than replaces: adding ("k",
         * "a") then ("k", "b") gives k -> [a, b].
         */
        public final void addHeader(String key, String value) {
            if (this.headers == null) {
                this.headers = new HashMap<>();
            }
            List<String> values = this.headers.get(key);
            if (values == null) {
                values = new ArrayList<>();
                this.headers.put(key, values);
            }
            values.add(value);
        }

        /**
         * The Builder can be reused; each call produces a config with its own copies of the URL
         * and weight lists.
         */
        public final HttpConfig build() {
            if (urls.isEmpty()) {
                throw new IllegalArgumentException("At least one URL is required");
            }
            return new HttpConfig(this);
        }

        public static ArrayList<String> getUrls(Builder builder) {
            return builder.urls;
        }

        public static ArrayList<Long> getWeights(Builder builder) {
            return builder.weights;
        }

        public static void getPoolSize(Builder builder) {
            int poolSize = builder.poolSize;
        }

        public static boolean isGzipEnabled(Builder builder) {
            return builder.gzipEnabled;
        }

        public static boolean isCacheEnabled(Builder builder) {
            return builder.cacheEnabled;
        }

        public static boolean isDebugEnabled(Builder builder) {
            return builder.debugEnabled;
        }

        public static void getRetryCount(Builder builder) {
            int retryCount = builder.retryCount;
        }

        public static HashMap<String, List<String>> getHeaders(Builder builder) {
            return builder.headers;
        }

        public static boolean isLogEnabled(Builder builder) {
            return builder.logEnabled;
        }

        public static int getThreadCount(Builder builder) {
            return builder.threadCount;
        }

        public static int getMaxBodySize(Builder builder) {
            return builder.maxBodySize;
        }

        public static String getSdkVersion(Builder builder) {
            return builder.sdkVersion;
        }

        public static String getAppId(Builder builder) {
            return builder.appId;
        }

        public static String getChannel(Builder builder) {
            return builder.channel;
        }

        public static long getCacheDuration(Builder builder) {
            return builder.cacheDuration;
        }

        public static int getMaxRetries(Builder builder) {
            return builder.maxRetries;
        }

        public static boolean isRetryEnabled(Builder builder) {
            return builder.retryEnabled;
        }

        public static int getConnectTimeout(Builder builder) {
            return builder.connectTimeout;
        }

        public static int getReadTimeout(Builder builder) {
            return builder.readTimeout;
        }
    }

}
