/*
 * Appends two strings to a caller's StringBuilder and returns the builder's whole text.
 */
package com.tapsdk.tapad;

/**
 * String joining on a given builder.
 */
public final class PathBuilder {

    /**
     * The builder is appended to, not cleared: with builder "a", concat(builder, "b", "c") returns
     * "abc", and the builder keeps that text.
     */
    public static String concat(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }

    public static String appendAndBuild(StringBuilder builder, String value, String suffix) {
        return concat(builder, value, suffix);
    }
}
