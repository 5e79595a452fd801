/*
 * Holds an immutable width and height; the no-argument constructor gives 1x1, and toString prints
 * the pair as "WxH".
 */
package com.tapsdk.tapad;

public final class DimensionPair {
    public final float width;
    public final float height;

    public DimensionPair(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public DimensionPair() {
        this(1f, 1f);
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
