/*
 * Static maps of weak references linking feed ads to their response objects and cache entries.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.TapAdResp;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Feed ads' answers, held weakly: the ad object each loaded AdInfo was read from, and the cache
 * entry of each feed ad.
 */
public final class FeedAdCache {
    /**
     * Keys and values are both weak, so these maps never keep ads or responses alive by
     * themselves.
     */
    public static final ConcurrentHashMap<WeakReference<AdInfo>, WeakReference<TapAdResp.AdObject>> adObjectRefs = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<WeakReference<TapFeedAd>, WeakReference<FeedAdCache>> adCacheRefs = new ConcurrentHashMap<>();
}
