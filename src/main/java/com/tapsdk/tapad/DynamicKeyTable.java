/*
 * Holds the current key ordinal and rejects ordinals outside 1..12.
 */
package com.tapsdk.tapad;

/**
 * The packet keys of the security module, by ordinal 1..12, and the one in use. A key's byte, as
 * the module reports it, is its ordinal; the last key is used until the module names another.
 */
public final class DynamicKeyTable {
    /**
     * volatile so a key set on one thread is seen by others.
     */
    public static volatile int currentKey = 12;

    public static int keyOf(int ordinal) {
        return ordinal >= 1 && ordinal <= 12 ? ordinal : -1;
    }

    public static void setKey(int ordinal) {
        // Out-of-range values are ignored: setKey(0) or setKey(13) leaves currentKey unchanged.
        if (keyOf(ordinal) > 0) {
            currentKey = ordinal;
        }
    }
}
