/*
 * Computes the integer value of a keyframe at a given progress, using a value callback first when
 * one is set.
 */
package com.tapsdk.tapad;

import java.util.List;

/**
 * Integer values (opacities in percent) rounded from a linear blend.
 */
public final class IntegerKeyframeAnimation extends KeyframeAnimation<Integer> {
    public IntegerKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        // Both ends are needed for the blend, so a missing one throws.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        if (valueCallback != null) {
            // A non-null value from the callback replaces the blend; null falls back to the blend.
            Integer value = valueCallback.store(keyframe.startValue, keyframe.endValue);
            if (value != null) {
                return value;
            }
        }
        // For example, 0 to 100 at progress 0.255 gives 25.5, which rounds to 26.
        return Math.round(MathUtils.lerp(keyframe.startValue, keyframe.endValue, keyframeProgress));
    }
}
