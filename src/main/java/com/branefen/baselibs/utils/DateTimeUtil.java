/*
 * Converts millisecond values into whole seconds.
 */
package com.branefen.baselibs.utils;

public class DateTimeUtil {

    /** Whole seconds in a span of milliseconds, rounded up so a countdown ends at 1, not 0. */
    public static long getSecond(long millis) {
        // Example: 1 ms gives 1, 1000 gives 1, 1001 gives 2, and 0 stays 0.
        return (millis + 999) / 1000;
    }

    /** Now, in seconds since the epoch. */
    public static long getUnixTime() {
        return System.currentTimeMillis() / 1000;
    }
}
