/*
 * Linear search that returns true on the first element equal to value. An empty array gives false.
 */
package com.selvinex.sdk.utils;

public class Arrays {

    public static boolean contain(String[] array, String value) {
        for (String item : array) {
            if (item.equals(value)) {
                return true;
            }
        }
        return false;
    }
}
