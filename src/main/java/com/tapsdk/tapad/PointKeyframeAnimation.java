package com.tapsdk.tapad;

import java.util.List;

public final class PointKeyframeAnimation extends KeyframeAnimation {
    public PointKeyframeAnimation(List keyframes) {
        super(keyframes);
    }

    @Override
    public Object getValue(Keyframe keyframe, float f) {
        FloatPair endValue;
        FloatPair startValue = (FloatPair) keyframe.startValue;
        // Both end values must be set; a keyframe missing either one throws.
        if (startValue == null || (endValue = (FloatPair) keyframe.endValue) == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        DimensionPair<FloatPair> dimensionPair = this.valueCallback;
        // A non-null value from the callback replaces interpolation.
        if (dimensionPair != null) {
            keyframe.endFrame.floatValue();
            getLinearCurrentKeyframeProgress();
            FloatPair value = (FloatPair) dimensionPair.store(startValue, endValue);
            if (value != null) {
                return value;
            }
        }
        // Component-wise interpolation; for example, (0,10) to (100,20) at f=0.25 gives (25,12.5).
        return new FloatPair(MathUtils.lerp(startValue.first, endValue.first, f), MathUtils.lerp(startValue.second, endValue.second, f));
    }
}
