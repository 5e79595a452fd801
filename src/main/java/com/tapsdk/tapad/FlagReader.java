/*
 * Turns an optional string switch into the boolean held in enabled.
 */
package com.tapsdk.tapad;

/**
 * Reads a dynamic-param switch: "1" or "true" turns it on, anything else (or none) leaves it off.
 */
public final class FlagReader {
    public final boolean enabled;

    private FlagReader(boolean enabled) {
        this.enabled = enabled;
    }

    public static FlagReader parse(String value) {
        // Null becomes an empty string and whitespace is trimmed, so " TRUE " turns the switch on
        // while "yes", "2" or null leave it off.
        String v = value == null ? "" : value.trim();
        return new FlagReader("1".equals(v) || "true".equalsIgnoreCase(v));
    }
}
