/*
 * Interpolates gradient stops into one output object, sized from the first keyframe's start value,
 * and reuses that object on every frame instead of allocating a new one.
 */
package com.tapsdk.tapad;

import android.animation.ArgbEvaluator;

import java.util.List;

/**
 * Blends the stops of two gradients stop by stop; both keyframes hold the same number of stops.
 */
public final class ColorStopsAnimation extends KeyframeAnimation<ColorStops> {
    /**
     * Every getValue call returns this same buffer, so a caller sees it change on the next call
     * and must copy whatever it keeps.
     */
    public final ColorStops stops;

    public ColorStopsAnimation(List<Keyframe<ColorStops>> keyframes) {
        super(keyframes);
        ColorStops first = keyframes.get(0).startValue;
        // A null first start value gives zero stops, so any later keyframe that has stops fails
        // the length check in getValue.
        int size = first == null ? 0 : first.colors.length;
        stops = new ColorStops(new float[size], new int[size]);
    }

    @Override
    public ColorStops getValue(Keyframe<ColorStops> keyframe, float keyframeProgress) {
        ColorStops start = keyframe.startValue;
        // A keyframe with no end value holds its start stops for the whole segment.
        ColorStops end = keyframe.endValue == null ? start : keyframe.endValue;
        if (start.colors.length != end.colors.length || start.colors.length != stops.colors.length) {
            throw new IllegalArgumentException("Cannot interpolate between gradients with "
                    + start.colors.length + " and " + end.colors.length + " stops.");
        }
        for (int i = 0; i < stops.colors.length; i++) {
            stops.positions[i] = MathUtils.lerp(start.positions[i], end.positions[i], keyframeProgress);
            stops.colors[i] = (Integer) ArgbEvaluator.getInstance().evaluate(keyframeProgress, start.colors[i], end.colors[i]);
        }
        return stops;
    }
}
