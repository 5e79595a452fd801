package com.tapsdk.tapad;

public final class DataSlot<T> {
    public final ValueRange<T> pair = new ValueRange<>();
    public T value = null;

    public DataSlot(StaticValue path) {
        this.value = (T) path;
    }

    /**
     * Records the start and end pair, then returns the current value unchanged.
     */
    public final Object store(Object start, Object end) {
        this.pair.start = start;
        this.pair.end = end;
        return this.value;
    }
}
