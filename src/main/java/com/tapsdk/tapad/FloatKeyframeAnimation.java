/*
 * Float keyframe animation. A registered value callback may override the interpolated value, and
 * linear interpolation is used otherwise.
 */
package com.tapsdk.tapad;

import java.util.List;

public final class FloatKeyframeAnimation extends KeyframeAnimation<Float> {

    public FloatKeyframeAnimation(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public final Float getValue(Keyframe<Float> keyframe, float keyframeProgress) {
        // Both endpoints must be present even when a callback would supply the value.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        if (valueCallback != null) {
            getLinearCurrentKeyframeProgress();
            Float value = valueCallback.store(
                    keyframe.startValue,
                    keyframe.endValue);
            // A callback that returns null falls through to interpolating from start to end at
            // keyframeProgress.
            if (value != null) {
                return value;
            }
        }
        return MathUtils.lerp(keyframe.startValue, keyframe.endValue,
                keyframeProgress);
    }
}
