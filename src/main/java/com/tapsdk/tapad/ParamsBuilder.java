/*
 * Collects an event's parameters in one mutable map. Setters write keys and return the builder for
 * chaining, requireFields checks keys before use, and toMap or build hands out a copy, so the
 * builder can keep being filled.
 */
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/**
 * Fluent builder of an event's parameters. request_id, track_id, ad_type and space_id have their
 * own setters; the map carries the time it was started under "timestamp".
 */
public class ParamsBuilder {
    public final HashMap<String, Object> params = new HashMap<>();

    public ParamsBuilder() {
        // The timestamp is taken when the builder is created, not when the map is built; put or
        // putAll can overwrite it.
        params.put("timestamp", System.currentTimeMillis());
    }

    public ParamsBuilder put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    /** Adds every entry of extras; null adds nothing. */
    public ParamsBuilder putAll(Map<String, ?> extras) {
        // Keys already present are overwritten by the extras' values.
        if (extras != null) {
            params.putAll(extras);
        }
        return this;
    }

    public ParamsBuilder putExtras(Map<String, ?> extras) {
        return putAll(extras);
    }

    /**
     * requestId, setTrackBackId and trackBackData all write this same request_id key, so the last
     * call wins.
     */
    public ParamsBuilder withRequestId(String value) {
        params.put("request_id", value);
        return this;
    }

    public ParamsBuilder requestId(String value) {
        return withRequestId(value);
    }

    public ParamsBuilder setTrackBackId(String value) {
        return withRequestId(value);
    }

    public ParamsBuilder trackBackData(String value) {
        return withRequestId(value);
    }

    public ParamsBuilder withTrackId(String value) {
        params.put("track_id", value);
        return this;
    }

    public ParamsBuilder trackId(String value) {
        return withTrackId(value);
    }

    public ParamsBuilder setTrackId(String value) {
        return withTrackId(value);
    }

    public ParamsBuilder withExtras(AdFormat value) {
        // adType makes the same call, so both write the one ad_type key.
        params.put("ad_type", value == null ? "unknown" : value.name());
        return this;
    }

    public ParamsBuilder adType(AdFormat value) {
        return withExtras(value);
    }

    public ParamsBuilder withSpaceId(long value) {
        // The value is stored boxed as a Long.
        params.put("space_id", value);
        return this;
    }

    /** Throws IllegalStateException naming the first key that was never set. */
    public void requireFields(String... keys) {
        for (String key : keys) {
            // Only presence is checked, so a key put with a null value passes; example: with only
            // request_id set, requireFields("request_id", "track_id") throws "missing track_id".
            if (!params.containsKey(key)) {
                throw new IllegalStateException("missing " + key);
            }
        }
    }

    public HashMap toMap() {
        // A shallow copy: later setter calls do not change it, but mutable values inside it are
        // shared.
        return new HashMap<>(params);
    }

    public HashMap build() {
        return toMap();
    }
}
