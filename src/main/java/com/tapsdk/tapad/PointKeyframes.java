/*
 * Keyframe list of PointF values that builds a fresh PointAnimation over the same list on each
 * createAnimation call.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

import java.util.ArrayList;

public final class PointKeyframes extends BaseKeyframes<PointF, PointF> {
    public PointKeyframes(ArrayList keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation<PointF, PointF> createAnimation() {
        return new PointAnimation(keyframes);
    }
}
