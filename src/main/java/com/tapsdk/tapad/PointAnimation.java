/*
 * Interpolates a point for a keyframe progress. A value callback may supply its own point first;
 * otherwise the lerp result is written into one PointF kept by the animation.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

import java.util.List;

/**
 * Moves a point in a straight line between keyframes.
 */
public final class PointAnimation extends KeyframeAnimation<PointF> {
    public final PointF point = new PointF();

    public PointAnimation(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        // Both ends must be set, so a keyframe without an end value throws here.
        if (keyframe.startValue == null || keyframe.endValue == null) {
            throw new IllegalStateException("Missing values for keyframe.");
        }
        if (valueCallback != null) {
            PointF value = valueCallback.store(keyframe.startValue, keyframe.endValue);
            // A null from the callback falls back to the normal interpolation.
            if (value != null) {
                return value;
            }
        }
        // The returned point is reused, so a caller must copy it to keep it.
        point.set(MathUtils.lerp(keyframe.startValue.x, keyframe.endValue.x, keyframeProgress),
                MathUtils.lerp(keyframe.startValue.y, keyframe.endValue.y, keyframeProgress));
        // Example: (0, 0) to (10, 20) at progress 0.25 gives (2.5, 5).
        return point;
    }
}
