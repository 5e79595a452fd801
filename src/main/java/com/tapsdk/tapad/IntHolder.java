package com.tapsdk.tapad;

/**
 * Mutable holder for a primitive int.
 */
public final class IntHolder {
    /**
     * Public, non-final field so one int can be shared and updated across calls.
     */
    public int value;
}
