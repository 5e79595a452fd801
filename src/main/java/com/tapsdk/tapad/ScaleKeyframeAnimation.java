/*
 * Keyframes of DimensionPair scale values. The no-argument constructor uses a constant (1,1), the
 * identity scale. createAnimation wraps the keyframes in a PointKeyframeAnimation.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;

public final class ScaleKeyframeAnimation extends BaseKeyframes<DimensionPair, DimensionPair> {

    public ScaleKeyframeAnimation() {
        this(new DimensionPair(1.0f, 1.0f));
    }

    public ScaleKeyframeAnimation(DimensionPair value) {
        super(value);
    }

    public ScaleKeyframeAnimation(ArrayList list) {
        super(list);
    }

    @Override
    public final BaseKeyframeAnimation<DimensionPair, DimensionPair> createAnimation() {
        return new PointKeyframeAnimation(keyframes);
    }
}
