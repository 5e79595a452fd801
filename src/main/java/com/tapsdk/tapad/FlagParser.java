/*
 * Parses a flag string: only "0" gives false, while "1", null and any other value give true.
 */
package com.tapsdk.tapad;

public final class FlagParser {
    public static boolean parseFlag(String value) {
        if ("0".equals(value)) {
            return false;
        } else if ("1".equals(value)) {
            return true;
        }
        return true;
    }
}
