/*
 * Creates the single OaidCache lazily with double-checked locking on the class; the volatile field
 * makes the finished cache visible to other threads.
 */
package com.tapsdk.tapad;

import android.content.Context;

/**
 * The process's one OaidCache, made with the first context given; null without a context.
 */
public final class OaidCacheProvider {
    private static volatile OaidCache cache;

    public static OaidCache getCache(Context context) {
        if (cache == null && context != null) {
            synchronized (OaidCacheProvider.class) {
                if (cache == null) {
                    // The application context is preferred so the cache does not keep a
                    // shorter-lived context alive; contexts given on later calls are ignored.
                    cache = new OaidCache(context.getApplicationContext() != null ? context.getApplicationContext() : context);
                }
            }
        }
        return cache;
    }
}
