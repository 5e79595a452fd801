/*
 * Holds request settings built through RequestConfigBuilder. The builder's fields are set directly
 * or copied in bulk from an AdClickConfig by applyConfig, and then the RequestConfig constructor
 * reads them through the builder's static accessors or plain field reads. The constructor replaces
 * a negative timeout with 45000 ms and copies each list into a new ArrayList, so later changes to
 * the builder's lists do not reach a config already built. dynamicHeaders is the one list that may
 * stay null.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.DynamicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求配置<br>
 *
 **/
public final class RequestConfig {
    public final String baseUrl;
    public final String userAgent;
    public final String appId;
    public final String appVersion;
    public final boolean debug;
    public final boolean gzip;
    public final String cacheKey;
    public final int retries;
    public final String region;
    public final String channel;
    public final String token;
    public final String secret;
    public final String salt;
    /**
     * The list copies are shallow: the list objects belong to this config, but their elements are
     * shared with the builder.
     */
    public final ArrayList interceptors;
    public final ArrayList headers;
    public final ArrayList dynamicHeaders;
    public final long timeoutMs;
    public final String title;
    public final String description;
    public final String coverUrl;
    public final String requestId;
    public final boolean interactive;
    public final int interactionType;
    public final ArrayList<String> monitorUrls;

    /**
     * 请求配置构建器
     */
    public static final class RequestConfigBuilder {
        /**
         * Defaults to 45000 ms; applyConfig overwrites it with whatever the config holds, and a
         * negative value is reset by the RequestConfig constructor.
         */
        public long timeoutMs = 45000;
        public String baseUrl;
        public String userAgent;
        public String appId;
        public String appVersion;
        public boolean debug;
        public boolean gzip;
        public String cacheKey;
        public int retries;
        public final ArrayList interceptors = new ArrayList();
        public final ArrayList headers = new ArrayList();
        /**
         * Unlike the other lists this starts null and is not created by the builder, so it stays
         * null unless assigned.
         */
        public List<DynamicHeader> dynamicHeaders;
        public String region;
        public String channel;
        public String token;
        public String secret;
        public String salt;
        public String title;
        public String description;
        public String coverUrl;
        public String requestId;
        public boolean interactive;
        public int interactionType;
        public final ArrayList<String> monitorUrls = new ArrayList<>();

        /**
         * A null config leaves the builder as it was. Otherwise it copies only gzip, cacheKey,
         * region, channel, token, secret, salt, timeoutMs and interceptors, which replaces any
         * earlier values of those fields, so call it before setting any of them by hand; baseUrl,
         * userAgent, appId, headers, retries and debug are left alone.
         */
        public final RequestConfigBuilder applyConfig(AdClickConfig adClickConfig) {
            if (adClickConfig == null) {
                return this;
            }
            this.gzip = adClickConfig.gzip;
            this.cacheKey = adClickConfig.cacheKey;
            this.region = adClickConfig.region;
            this.channel = adClickConfig.channel;
            this.token = adClickConfig.token;
            this.secret = adClickConfig.secret;
            this.salt = adClickConfig.salt;
            this.timeoutMs = adClickConfig.timeoutMs;
            // Clearing first makes the interceptors replace the existing list instead of adding to
            // it, so calling applyConfig twice does not create duplicates.
            this.interceptors.clear();
            this.interceptors.addAll(adClickConfig.interceptors);
            return this;
        }

        /**
         * These static accessors are how the RequestConfig constructor reads most builder fields.
         */
        public static String getBaseUrl(RequestConfigBuilder builder) {
            return builder.baseUrl;
        }

        public static String getUserAgent(RequestConfigBuilder builder) {
            return builder.userAgent;
        }

        public static String getToken(RequestConfigBuilder builder) {
            return builder.token;
        }

        public static String getSecret(RequestConfigBuilder builder) {
            return builder.secret;
        }

        public static String getSalt(RequestConfigBuilder builder) {
            return builder.salt;
        }

        public static long getTimeoutMs(RequestConfigBuilder builder) {
            return builder.timeoutMs;
        }

        public static ArrayList getInterceptors(RequestConfigBuilder builder) {
            return builder.interceptors;
        }

        public static ArrayList getHeaders(RequestConfigBuilder builder) {
            return builder.headers;
        }

        public static java.util.List getDynamicHeaders(RequestConfigBuilder builder) {
            return builder.dynamicHeaders;
        }

        public static String getAppId(RequestConfigBuilder builder) {
            return builder.appId;
        }

        public static String getAppVersion(RequestConfigBuilder builder) {
            return builder.appVersion;
        }

        public static boolean isDebug(RequestConfigBuilder builder) {
            return builder.debug;
        }

        public static boolean isGzip(RequestConfigBuilder builder) {
            return builder.gzip;
        }

        public static String getCacheKey(RequestConfigBuilder builder) {
            return builder.cacheKey;
        }

        public static int getRetries(RequestConfigBuilder builder) {
            return builder.retries;
        }

        public static String getRegion(RequestConfigBuilder builder) {
            return builder.region;
        }

        public static String getChannel(RequestConfigBuilder builder) {
            return builder.channel;
        }
    }

    public RequestConfig(RequestConfigBuilder builder) {
        this.baseUrl = RequestConfigBuilder.getBaseUrl(builder);
        this.userAgent = RequestConfigBuilder.getUserAgent(builder);
        this.appId = RequestConfigBuilder.getAppId(builder);
        this.appVersion = RequestConfigBuilder.getAppVersion(builder);
        this.debug = RequestConfigBuilder.isDebug(builder);
        this.gzip = RequestConfigBuilder.isGzip(builder);
        this.cacheKey = RequestConfigBuilder.getCacheKey(builder);
        this.retries = RequestConfigBuilder.getRetries(builder);
        this.region = RequestConfigBuilder.getRegion(builder);
        this.channel = RequestConfigBuilder.getChannel(builder);
        this.token = RequestConfigBuilder.getToken(builder);
        this.secret = RequestConfigBuilder.getSecret(builder);
        this.salt = RequestConfigBuilder.getSalt(builder);
        // Example: -1 becomes 45000, while 0 is kept as 0, since only negative values are
        // replaced.
        this.timeoutMs = RequestConfigBuilder.getTimeoutMs(builder) >= 0 ? RequestConfigBuilder.getTimeoutMs(builder) : 45000;
        this.interceptors = new java.util.ArrayList(RequestConfigBuilder.getInterceptors(builder));
        this.headers = new java.util.ArrayList(RequestConfigBuilder.getHeaders(builder));
        // A null list stays null here instead of becoming empty, so readers of dynamicHeaders must
        // check for null.
        this.dynamicHeaders = RequestConfigBuilder.getDynamicHeaders(builder) != null ? new java.util.ArrayList(RequestConfigBuilder.getDynamicHeaders(builder)) : null;
        // These last fields have no accessor and are read straight from the builder.
        this.title = builder.title;
        this.description = builder.description;
        this.coverUrl = builder.coverUrl;
        this.requestId = builder.requestId;
        this.interactive = builder.interactive;
        this.interactionType = builder.interactionType;
        this.monitorUrls = new ArrayList<>(builder.monitorUrls);
    }
}
