/*
 * A float keyframe set whose createAnimation wraps its keyframes in a FloatKeyframeAnimation. The
 * no-argument constructor passes 0 to the base class.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;

public final class FloatKeyframes extends BaseKeyframes<Float, Float> {

    public FloatKeyframes() {
        super(0.00f);
    }

    public FloatKeyframes(ArrayList list) {
        super(list);
    }

    @Override
    public final BaseKeyframeAnimation<Float, Float> createAnimation() {
        return new FloatKeyframeAnimation(this.keyframes);
    }
}
