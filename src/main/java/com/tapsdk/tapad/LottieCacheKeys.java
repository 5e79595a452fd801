package com.tapsdk.tapad;

import android.content.Context;

/**
 * Cache key holder for Lottie animation compositions.
 *
 * <p>Also builds cache file names based on cache key and format.
 */
public final class LottieCacheKeys {
    public final Context appContext;
    public final String key;

    public LottieCacheKeys(Context context, String key) {
        // Keeps the application context so a short-lived context passed in is not retained.
        this.appContext = context.getApplicationContext();
        this.key = key;
    }

    public static String buildCacheFileName(String cacheKey, BundleFormat format, boolean isFinal) {
        // Removes non-word characters, so "a/b.json" becomes "abjson"; keys differing only in
        // those characters share one file.
        cacheKey = cacheKey.replaceAll("\\W+", "");
        String extension = isFinal ? format.suffix : (".temp" + format.suffix);
        return "lottie_cache_" + cacheKey + extension;
    }
}
