/*
 * One static long timestamp shared process-wide, which reads 0 until something assigns it.
 */
package com.tapsdk.tapad;

public final class SharedTimestamp
{
    public static long timestamp;
}
