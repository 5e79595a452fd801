/*
 * Null-tolerant checks on whether text is empty, differing only in how white space counts.
 */
package com.tapsdk.tapad;

/**
 * Text checks of the ad's app fields (its size text).
 */
public final class StringUtils {

    /** True when the text holds a character other than white space. */
    public static boolean hasText(String text) {
        return text != null && !text.trim().isEmpty();
    }

    /**
     * Unlike hasText, a string of only spaces passes here; null and "" fail both checks.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
