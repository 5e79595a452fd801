/*
 * Returns a keyframe segment's color. It uses the data slot's answer when the slot gives one, and
 * otherwise an ARGB blend of the segment's start and end colors.
 */
package com.tapsdk.tapad;

import android.animation.ArgbEvaluator;

import java.util.List;

/**
 * ARGB colors blended channel by channel.
 */
public final class ColorKeyframeAnimation extends KeyframeAnimation<Integer> {
    public ColorKeyframeAnimation(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public Integer getValue(Keyframe<Integer> keyframe, float keyframeProgress) {
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        if (valueCallback != null) {
            Integer value = valueCallback.store(keyframe.startValue, keyframe.endValue);
            if (value != null) {
                return value;
            }
        }
        // Progress 0 yields the start color and progress 1 the end color; in between, alpha, red,
        // green and blue are each blended separately.
        return (Integer) ArgbEvaluator.getInstance().evaluate(keyframeProgress, keyframe.startValue, keyframe.endValue);
    }
}
