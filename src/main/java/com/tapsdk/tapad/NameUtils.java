/*
 * Joins two strings; used to build a bundle's final file name from its id.
 */
package com.tapsdk.tapad;

public final class NameUtils {
    public static String concat(String prefix, String suffix) {
        return prefix + suffix;
    }
}
