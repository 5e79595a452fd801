/*
 * Helpers for 1-based codes where 0 is rejected: each check throws NullPointerException on 0, and
 * decrement maps a code to a 0-based index. copyOfPrefix returns the first count ordinals of 1 to
 * 12.
 */
package com.tapsdk.tapad;

public final class IntArrayHelper {
    public static final int[] ordinals = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

    public static void requireNonZero(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
    }

    public static boolean matches(int value, int expected) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value == expected;
    }

    public static int decrement(int value) {
        if (value == 0) {
            throw new NullPointerException();
        }
        return value - 1;
    }

    public static int[] copyOfPrefix(int count) {
        int[] result = new int[count];
        System.arraycopy(ordinals, 0, result, 0, count);
        return result;
    }
}
