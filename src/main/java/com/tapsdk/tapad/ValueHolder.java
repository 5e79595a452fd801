package com.tapsdk.tapad;

/**
 * Wraps one String reference, set once at construction.
 */
public final class ValueHolder {
    public final String value;

    public ValueHolder(String value) {
        this.value = value;
    }
}
