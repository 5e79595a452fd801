/*
 * Maps between surface kind names and their one-based type numbers in both directions; a kind's
 * type is its position in KINDS plus one.
 */
package com.tapsdk.tapad;

/**
 * The kinds of runtime surface screens and their type numbers: 1 portrait, 2 landscape,
 * 3 portrait translucent, 4 landscape translucent.
 */
public final class SurfaceKinds {
    public static final String[] KINDS = {"PORTRAIT", "LANDSCAPE", "PORTRAIT_TRANSLUCENT", "LANDSCAPE_TRANSLUCENT"};

    /** Portrait for an unknown type. */
    public static String kindOf(int type) {
        // A type outside 1 to 4, such as 0 or 5, falls back to KINDS[0]; type 3 gives KINDS[2].
        return type >= 1 && type <= KINDS.length ? KINDS[type - 1] : KINDS[0];
    }

    /** Throws IllegalArgumentException for a kind that is none of these. */
    public static int typeOf(String kind) {
        for (int i = 0; i < KINDS.length; i++) {
            // Matching ignores case, so "landscape" gives 2; a null kind matches nothing and so
            // throws.
            if (KINDS[i].equalsIgnoreCase(kind)) {
                return i + 1;
            }
        }
        throw new IllegalArgumentException("unknown surface kind: " + kind);
    }
}
