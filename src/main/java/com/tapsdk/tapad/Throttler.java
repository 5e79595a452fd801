/*
 * Holds a mandatory Clock, a fixed expiry, an id counter starting at 1 and one atomically swapped
 * pending Trace, which clear() empties. Trace is an immutable record of request, track, deeplink
 * and activity data plus when and whether it finished.
 */
package com.tapsdk.tapad;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class Throttler {
    public final Clock clock;
    public final long expiryMs;
    public final AtomicLong idCounter = new AtomicLong(1);

    public final AtomicReference<Trace> pendingTrace = new AtomicReference<Trace>();

    public Throttler(Clock clock) {
        this(clock, 0);
    }

    public Throttler(Clock clock, int reserved) {
        if (clock == null) throw new IllegalArgumentException("clock == null");
        this.clock = clock;
        // expiryMs is always 3000 ms, whatever second argument is given.
        this.expiryMs = 3 * 1000;
    }

    public static boolean isEmpty(String value) {
        // Whitespace-only counts as empty: isEmpty("  ") and isEmpty(null) are true, while
        // isEmpty(" a ") is false.
        return value == null || value.trim().isEmpty();
    }

    public void clear() {
        pendingTrace.set(null);
    }

    /** Time source. */
    public interface Clock {
        long now();
    }

    public static final class Trace {
        public final long id;
        public final String requestId;
        public final String trackId;
        public final String deeplinkUrl;
        public final String activityName;
        public final long finishedAt;
        public final boolean finished;

        public Trace(
                long id,
                String requestId,
                String trackId,
                String deeplinkUrl,
                String activityName,
                long finishedAt,
                boolean finished) {
            this.id = id;
            this.requestId = requestId;
            this.trackId = trackId;
            this.deeplinkUrl = deeplinkUrl;
            this.activityName = activityName;
            this.finishedAt = finishedAt;
            this.finished = finished;
        }
    }
}
