/*
 * Builds arrays of 1-based ordinals.
 */
package com.tapsdk.tapad;

/**
 * The ordinals 1..count of an enumeration, in order.
 */
public final class EnumOrdinals {

    public static int[] values(int count) {
        // A negative count gives an empty array; values(3) gives {1, 2, 3}.
        int[] values = new int[Math.max(0, count)];
        for (int i = 0; i < values.length; i++) {
            values[i] = i + 1;
        }
        return values;
    }
}
