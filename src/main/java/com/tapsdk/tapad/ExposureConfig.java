/*
 * Immutable snapshot of exposure settings, copied from a mutable Builder.
 */
package com.tapsdk.tapad;

import java.util.HashMap;

/**
 * A valid exposure of an ad screen: the visible share (percent), how long it was visible (ms)
 * and the report's extra fields.
 */
public final class ExposureConfig {
    public final int visiblePercent;
    public final long duration;
    public final HashMap<String, Object> extras;

    public ExposureConfig(Builder builder) {
        this.visiblePercent = builder.visiblePercent;
        this.duration = builder.duration;
        // Copies the extras, so puts on the builder after construction do not change this config.
        this.extras = new HashMap<>(builder.extras);
    }

    public static final class Builder {
        /**
         * Set directly; unset values stay 0.
         */
        public int visiblePercent;
        public long duration;
        public final HashMap<String, Object> extras = new HashMap<>();

        /**
         * Returns the builder so puts can be chained; a repeated key keeps its last value.
         */
        public final Builder put(String key, Object value) {
            extras.put(key, value);
            return this;
        }
    }
}
