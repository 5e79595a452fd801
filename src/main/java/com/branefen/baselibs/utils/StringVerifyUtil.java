/*
 * Blank-string tests for input checks; isNotEmpty is the plain negation, so " a " is not empty.
 */
package com.branefen.baselibs.utils;

public class StringVerifyUtil {

    /** null, "" and blanks only count as empty. */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}
