/*
 * Remembers, for up to 15 minutes, which resolver and ids belong to a track id or a request id,
 * and later rewrites outgoing event payloads with that context. trackEvent fills trackCache keyed
 * by track id and trackEventBasic fills requestCache keyed by request id. attachTrackingIds looks
 * up the track id first, then the request id, and falls back to the volatile defaults only when
 * the payload carries neither id. Both caches are ConcurrentHashMap-backed, so these calls can run
 * on different threads.
 */
package com.tapsdk.tapad;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AdTrackingManager {

    public interface TrackingConfig {

    }

    public final TrackingConfig config;
    public final ContextCache requestCache;
    public final ContextCache trackCache;
    /**
     * Applied only to payloads that carry no request id and no track id. It is volatile, so a new
     * value set by one thread is seen by callers of attachTrackingIds on other threads.
     */
    public volatile FeatureSet defaults = FeatureSet.empty();

    public AdTrackingManager() {
        this(new TrackingConfig() {});
    }

    public AdTrackingManager(TrackingConfig config) {
        this.config = config;
        this.requestCache = new ContextCache(64);
        this.trackCache = new ContextCache(256);
    }

    /**
     * Ignored when the trimmed sid is empty or the source is null or disabled. The trimmed request
     * id is kept in the entry so attachTrackingIds can later restore it onto payloads that carry
     * this track id.
     */
    public final void trackEvent(FeatureFlagResolver source, String sid, String requestId, String mediaId, String adnDid) {
        String cleanSid = trimOrEmpty(sid);
        if (cleanSid.isEmpty() || source == null || !source.enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        trackCache.put(cleanSid, trimOrEmpty(requestId), source, trimOrEmpty(mediaId), trimOrEmpty(adnDid), now);
    }

    /**
     * The request id serves as both the cache key and the stored request id. The stored id
     * therefore always equals the lookup key, and attachTrackingIds will not rewrite request_id
     * for these entries.
     */
    public final void trackEventBasic(FeatureFlagResolver source, String requestId, String mediaId, String adnDid) {
        String cleanRequestId = trimOrEmpty(requestId);
        if (cleanRequestId.isEmpty() || source == null || !source.enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        requestCache.put(cleanRequestId, cleanRequestId, source, trimOrEmpty(mediaId), trimOrEmpty(adnDid), now);
    }

    public final void attachTrackingIds(Map<String, Object> payload) {
        // The marker key is removed even when it is not TRUE. When it is TRUE the payload is
        // returned with no other change.
        if (Boolean.TRUE.equals(payload.remove("__sirius_origin_context_bound"))) {
            return;
        }

        // request_id takes precedence over ad_request_id, and track_id over ad_track_id. Values
        // are stringified and trimmed, and a missing key becomes "".
        Object requestIdRaw = payload.get("request_id");
        if (requestIdRaw == null) requestIdRaw = payload.get("ad_request_id");
        String requestId = requestIdRaw == null ? "" : String.valueOf(requestIdRaw).trim();
        Object sidRaw = payload.get("track_id");
        if (sidRaw == null) sidRaw = payload.get("ad_track_id");
        String sid = sidRaw == null ? "" : String.valueOf(sidRaw).trim();
        long now = System.currentTimeMillis();
        ContextEntry saved = trackCache.getIfFresh(now, trimOrEmpty(sid));
        if (saved == null) {
            saved = requestCache.getIfFresh(now, trimOrEmpty(requestId));
        }
        // Example: the payload has request_id "B" and track_id "T", and trackCache holds "T" with
        // requestId "A". After this block adn_bid_request_id is "B" and request_id is "A".
        if (saved != null) {
            saved.source.config.putVids(payload);
            String savedRequestId = saved.requestId;
            if (!savedRequestId.isEmpty() && !savedRequestId.equals(requestId)) {
                if (!requestId.isEmpty()) {
                    payload.put("adn_bid_request_id", requestId);
                }
                payload.put("request_id", savedRequestId);
                // ad_request_id is overwritten only when the payload already had that key, so the
                // rewrite does not add it.
                if (payload.containsKey("ad_request_id")) {
                    payload.put("ad_request_id", savedRequestId);
                }
            }
            // The payload's media_id and adn_did are replaced only when the entry recorded at
            // least one non-empty id. Either one may still be "".
            if (saved.hasIds) {
                payload.put("media_id", saved.mediaId);
                payload.put("adn_did", saved.adnDid);
            }
            return;
        }
        // A payload that carried an id but matched no fresh entry is left unchanged. It does not
        // receive the defaults.
        if (!requestId.isEmpty() || !sid.isEmpty()) return;
        defaults.putVids(payload);
    }

    public static String trimOrEmpty(String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * Thread-safe map from key to ContextEntry. It enforces a time-to-live and a soft size limit.
     */
    public static final class ContextCache {
        public final int maxSize;
        public final long ttlMillis;
        public final ConcurrentHashMap<String, ContextEntry> entries = new ConcurrentHashMap<>();

        public ContextCache(int maxSize) {
            // The size limit is at least 1, so a zero or negative argument still leaves room for
            // one entry.
            this.maxSize = Math.max(1, maxSize);
            // entries stay valid for 15 minutes
            this.ttlMillis = Math.max(1L, 900000L);
        }

        /**
         * An empty key always misses. An entry whose expiresAt is at or before now counts as
         * stale: it is removed and null is returned.
         */
        public final ContextEntry getIfFresh(long now, String key) {
            if (key.isEmpty()) return null;
            ContextEntry entry = entries.get(key);
            if (entry != null && entry.expiresAt <= now) {
                // The two-argument remove deletes the entry only if it is still this exact entry,
                // so an entry that another thread just refreshed is not dropped.
                entries.remove(key, entry);
                return null;
            }
            return entry;
        }

        /**
         * Writes the entry with a compare-and-set loop that retries if another thread changes the
         * key in between. Then it drops expired entries and trims the map to maxSize, never
         * removing the key it just wrote.
         */
        public final void put(String key, String requestId, FeatureFlagResolver source, String mediaId, String adnDid, long now) {
            while (true) {
                ContextEntry old = entries.get(key);
                // While an earlier entry for the key is fresh and has ids, its mediaId and adnDid
                // are kept and the new ones are ignored. Only requestId, source and expiry are
                // refreshed. hasIds becomes true once either id is non-empty.
                boolean keepIds = old != null && old.expiresAt > now && old.hasIds;
                ContextEntry updated = new ContextEntry(
                        requestId,
                        source,
                        keepIds ? old.mediaId : mediaId,
                        keepIds ? old.adnDid : adnDid,
                        keepIds || !mediaId.isEmpty() || !adnDid.isEmpty(),
                        now + ttlMillis
                );
                if (old == null) {
                    if (entries.putIfAbsent(key, updated) == null) {
                        break;
                    }
                } else if (entries.replace(key, old, updated)) {
                    break;
                }
            }
            cleanupExpired(now, key);
            // The overflow is computed after cleanup, so expired entries count toward the limit
            // only if cleanup missed them. With maxSize 64 and 66 entries, two are removed.
            int overflow = entries.size() - maxSize;
            if (overflow > 0) {
                removeOldest(overflow, key);
            }
        }

        private void cleanupExpired(long now, String keepKey) {
            for (Map.Entry<String, ContextEntry> entry : entries.entrySet()) {
                if (entry.getKey().equals(keepKey)) continue;
                ContextEntry value = entry.getValue();
                if (value.expiresAt <= now) {
                    entries.remove(entry.getKey(), value);
                }
            }
        }

        /**
         * Removes count entries in the map's iteration order, skipping keepKey. Entries another
         * thread already removed do not count toward the total.
         */
        private void removeOldest(int count, String keepKey) {
            int toRemove = count;
            for (Map.Entry<String, ContextEntry> entry : entries.entrySet()) {
                if (toRemove <= 0) {
                    return;
                }
                if (entry.getKey().equals(keepKey)) {
                    continue;
                }
                if (entries.remove(entry.getKey(), entry.getValue())) {
                    toRemove--;
                }
            }
        }
    }

    /**
     * Immutable cache value. hasIds records whether mediaId or adnDid was non-empty when first
     * stored. expiresAt is an absolute time in epoch milliseconds.
     */
    public static final class ContextEntry {
        public final String requestId;
        public final FeatureFlagResolver source;
        public final String mediaId;
        public final String adnDid;
        public final boolean hasIds;
        public final long expiresAt;

        public ContextEntry(String requestId, FeatureFlagResolver source, String mediaId, String adnDid, boolean hasIds, long expiresAt) {
            this.requestId = requestId;
            this.source = source;
            this.mediaId = mediaId;
            this.adnDid = adnDid;
            this.hasIds = hasIds;
            this.expiresAt = expiresAt;
        }
    }
}
