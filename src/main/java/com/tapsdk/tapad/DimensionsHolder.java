/*
 * Holds one static, mutable width-and-height pair shared by every caller.
 */
package com.tapsdk.tapad;

public final class DimensionsHolder {
    public static final Dimensions dimensions = new Dimensions();

    public static final class Dimensions {
        public int width;
        public int height;
    }

}
