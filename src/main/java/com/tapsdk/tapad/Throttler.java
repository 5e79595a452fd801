package com.tapsdk.tapad;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class Throttler {
    public final Clock clock;
    public final long timeoutMillis;
    public final AtomicLong idGenerator = new AtomicLong(1);

    public final AtomicReference<CacheEntry> cached = new AtomicReference<CacheEntry>();

    public Throttler(Clock clock) {
        this(clock, 0);
    }

    public Throttler(Clock clock, int reserved) {
        if (clock == null) throw new IllegalArgumentException("clock == null");
        this.clock = clock;
        // timeoutMillis is always 3000 ms, whatever second argument is given.
        this.timeoutMillis = 3 * 1000;
    }

    public static boolean isBlank(String value) {
        // Whitespace-only counts as blank. trim strips only chars up to U+0020, not every Unicode
        // space.
        return value == null || value.trim().isEmpty();
    }

    public void clear() {
        cached.set(null);
    }

    /** Time source. */
    public interface Clock {
        long now();
    }

    /**
     * All fields are final. An entry is replaced as a whole through the AtomicReference, never
     * changed in place.
     */
    public static final class CacheEntry {
        public final long timestamp;
        public final String key;
        public final String value;
        public final String path;
        public final String type;
        public final long expireTime;
        public final boolean valid;

        public CacheEntry(
                long timestamp,
                String key,
                String value,
                String path,
                String type,
                long expireTime,
                boolean valid) {
            this.timestamp = timestamp;
            this.key = key;
            this.value = value;
            this.path = path;
            this.type = type;
            this.expireTime = expireTime;
            this.valid = valid;
        }
    }
}
