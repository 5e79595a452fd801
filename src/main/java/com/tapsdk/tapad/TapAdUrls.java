/*
 * Holds host names and HTTPS URLs assembled from string pieces when the class initializes.
 * buildUrl joins the https prefix, a host and a path-and-query string, and concatStrings does the
 * joining. Static fields are initialized in declaration order, so httpsPrefix must stay above
 * every field built with buildUrl.
 */
package com.tapsdk.tapad;

public final class TapAdUrls {

    public static final String httpsPrefix = concatStrings("https", "://");

    static {
        concatStrings("gamehub", "://");
    }

    public static final String dspHost = concatStrings("ad-dsp", ".iem", ".gamehub-cn", ".example");

    public static final String ossHost = concatStrings("ads-platform", ".oss-cn-beijing", ".objectstore", ".example");

    public static final String imageHost = concatStrings("ads-platform", ".gamehubimg", ".example");

    public static final String staticImageHost = concatStrings("qn-static-hub", ".gamehubimg", ".example");

    public static final String plHost = concatStrings("pl", ".gamehub-cn", ".example");

    public static final String wwwHost = concatStrings("www", ".gamehub", ".example");

    public static final String googleHost = concatStrings("www", ".google", ".com");

    static {
        concatStrings("gamehub", ".example");
    }

    public static final String adnHost = concatStrings("adn", ".gamehubapis-cn", ".example");

    /**
     * With an empty path this is just the https prefix followed by adnHost; if httpsPrefix were
     * declared below this field, it would still be null here and the URL would begin with "null".
     */
    public static final String adnBaseUrl = buildUrl(adnHost, "");

    /**
     * Bare domains, without scheme or path.
     */
    public static final String[] knownHosts = {
            concatStrings("gamehub-io", ".example"),
            concatStrings("gamehubapis-cn", ".example"),
            concatStrings("gamehubapis", ".example"),
            concatStrings("gamehub-cn", ".example"),
            concatStrings("gamehub", ".example"),
            concatStrings("gamehubimg", ".example")
    };

    /**
     * Builds a new string on every call from the static image host and a fixed path and query.
     */
    public static String getDefaultImageUrl() {
        return buildUrl(
                staticImageHost,
                concatStrings(
                        "/MzQ3OTQxNTYxQDYzYzUxZjZkZjBkZDI.jpg",
                        "?imageView2/0/w/1280/q/80/format/jpg/interlace/1/ignore-error/1"
                )
        );
    }

    public static String getHlsUrl() {
        return buildUrl(
                plHost,
                concatStrings(
                        "/hls/lqJK8gQcP_cB58xTKlhdtyXU4hoi.m3u8",
                        "?ts=1708346107",
                        "&sign=SIGNATURE_PLACEHOLDER"
                )
        );
    }

    public static String buildUrl(String host, String pathAndQuery) {
        return httpsPrefix + host + pathAndQuery;
    }

    /**
     * Joins the parts in order with no separator; no parts yield an empty string.
     */
    public static String concatStrings(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
