/*
 * Holds one value plus a start/end pair; store records the pair and returns the held value
 * unchanged.
 */
package com.tapsdk.tapad;

public final class DataSlot<T> {
    public final ValueRange<T> pair = new ValueRange<>();
    public T value = null;

    public DataSlot(T value) {
        this.value = value;
    }

    public final T store(T start, T end) {
        this.pair.start = start;
        this.pair.end = end;
        return this.value;
    }
}
