/*
 * A keyframe holder for Integer values whose createAnimation wraps the inherited keyframes in a
 * new IntegerKeyframeAnimation on each call.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;

public final class IntegerPageSourceFactory extends BaseKeyframes<Integer, Integer> {

    public IntegerPageSourceFactory() {
        super(100);
    }

    public IntegerPageSourceFactory(ArrayList arrayList) {
        super(arrayList);
    }

    @Override
    public final BaseKeyframeAnimation<Integer, Integer> createAnimation() {
        return new IntegerKeyframeAnimation(keyframes);
    }
}
