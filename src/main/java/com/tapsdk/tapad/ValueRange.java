/*
 * Plain mutable pair whose two fields start out null until a caller assigns them.
 */
package com.tapsdk.tapad;

/**
 * The start and end values a callback was last asked about.
 */
public final class ValueRange<T> {
    public T start;
    public T end;
}
