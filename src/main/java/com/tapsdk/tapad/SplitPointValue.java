/*
 * Animatable position whose x and y come from separate float keyframe lists; createAnimation
 * builds one animation per axis and joins them in a SplitPointAnimation that yields a PointF.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

/**
 * A position given as separate x and y values.
 */
public final class SplitPointValue implements AnimatableValue<PointF, PointF> {
    public final FloatKeyframes x;
    public final FloatKeyframes y;

    public SplitPointValue(FloatKeyframes x, FloatKeyframes y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
        return new SplitPointAnimation((FloatKeyframeAnimation) x.createAnimation(),
                (FloatKeyframeAnimation) y.createAnimation());
    }
}
