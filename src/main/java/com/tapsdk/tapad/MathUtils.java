/*
 * Holds linear interpolation for animations and the step that records a matching content during a
 * key path search.
 */
package com.tapsdk.tapad;

import java.util.List;

public final class MathUtils {

    /**
     * Example: lerp(10, 20, 0.25) is 12.5; fractions outside 0..1 extrapolate, so 1.5 gives 25.
     */
    public static float lerp(float start, float end, float fraction) {
        return start + fraction * (end - start);
    }

    /**
     * Adds a resolved key path for the content when the key path ends at its name at this depth.
     */
    public static void resolveKeyPath(KeyPath keyPath, int depth, List<KeyPath> accumulator,
                                      KeyPath currentPartialKeyPath, CompositeListener content) {
        // On a match, a new KeyPath built from the partial path gets the content's name appended
        // and points at the content; no match adds nothing.
        if (keyPath.matchesKey(depth, content.getName())) {
            KeyPath resolved = new KeyPath(currentPartialKeyPath);
            resolved.segments.add(content.getName());
            resolved.resolved = content;
            accumulator.add(resolved);
        }
    }
}
