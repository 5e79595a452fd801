package com.tapsdk.tapad;

public final class FlagParser {
    /**
     * Only "0" gives false; "1", null and any other string give true.
     */
    public static boolean parseFlag(String str) {
        if ("0".equals(str)) {
            return false;
        } else if ("1".equals(str)) {
            return true;
        }
        return true;
    }
}
