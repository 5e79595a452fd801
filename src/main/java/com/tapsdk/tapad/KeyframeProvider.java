/*
 * Supplies point keyframes and builds a point animation from them. The interpolated variant is
 * chosen when the first keyframe has an interpolator, and the no-argument constructor gives a
 * single keyframe at the origin.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class KeyframeProvider implements AnimatableValue<PointF, PointF> {
    public final List<Keyframe<PointF>> keyframes;

    public KeyframeProvider() {
        this.keyframes = Collections.singletonList(new Keyframe<>(new PointF(0.0F, 0.0F)));
    }

    public KeyframeProvider(ArrayList keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
        // Only the first keyframe decides which animation type is used for the whole list.
        if (this.keyframes.get(0).interpolator == null) {
            return new PointAnimation(this.keyframes);
        } else {
            return new InterpolatedPointAnimation(this.keyframes);
        }
    }
}
