/*
 * Maps layer type codes 1 through 7 to their display names; any other code yields the four-letter
 * string "null", not a null reference.
 */
package com.tapsdk.tapad;

public final class LayerTypeNames {
    public static String layerTypeName(int type) {
        if (type == 1) return "PreComp";
        if (type == 2) return "Solid";
        if (type == 3) return "Image";
        if (type == 4) return "Null";
        if (type == 5) return "Shape";
        if (type == 6) return "Text";
        if (type == 7) return "Unknown";
        return "null";
    }
}
