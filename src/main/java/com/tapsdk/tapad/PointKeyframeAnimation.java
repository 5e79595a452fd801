/*
 * Keyframe animation over DimensionPair values. For each frame it returns a value from the value
 * callback if one is set, otherwise a per-dimension interpolation between the keyframe's start and
 * end.
 */
package com.tapsdk.tapad;

import java.util.List;

public final class PointKeyframeAnimation extends KeyframeAnimation<DimensionPair> {
    public PointKeyframeAnimation(List<Keyframe<DimensionPair>> keyframes) {
        super(keyframes);
    }

    @Override
    public DimensionPair getValue(Keyframe<DimensionPair> keyframe, float f) {
        DimensionPair endValue;
        DimensionPair startValue = keyframe.startValue;
        // Both ends are required, because there is nothing to interpolate without them.
        if (startValue == null || (endValue = keyframe.endValue) == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        DataSlot<DimensionPair> dimensionPair = this.valueCallback;
        // A non-null value from the callback overrides interpolation; a null result falls through.
        if (dimensionPair != null) {
            keyframe.endFrame.floatValue();
            getLinearCurrentKeyframeProgress();
            DimensionPair value = dimensionPair.store(startValue, endValue);
            if (value != null) {
                return value;
            }
        }
        // Width and height are interpolated separately with MathUtils.lerp at fraction f.
        return new DimensionPair(MathUtils.lerp(startValue.width, endValue.width, f), MathUtils.lerp(startValue.height, endValue.height, f));
    }
}
