/*
 * Holds two parallel arrays by reference, not as copies, so index i pairs a stop's position with
 * that stop's color.
 */
package com.tapsdk.tapad;

/**
 * The stops of a gradient: positions from 0 to 1 and an ARGB color for each.
 */
public final class ColorStops {
    public final float[] positions;
    public final int[] colors;

    public ColorStops(float[] positions, int[] colors) {
        this.positions = positions;
        this.colors = colors;
    }
}
