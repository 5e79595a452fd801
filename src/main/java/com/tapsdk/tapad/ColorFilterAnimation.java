/*
 * Every read, whether for a keyframe or for the current value, returns the value field of the data
 * slot given at construction, since the keyframe list is empty and nothing is interpolated.
 */
package com.tapsdk.tapad;

import java.util.Collections;

/**
 * An animation without keyframes whose value always comes from a callback, e.g. a color filter.
 */
public final class ColorFilterAnimation<A> extends BaseKeyframeAnimation<A, A> {

    public ColorFilterAnimation(DataSlot<A> callback) {
        super(Collections.<Keyframe<A>>emptyList());
        setValueCallback(callback);
    }

    public A getValue() {
        return valueCallback.value;
    }

    @Override
    public A getValue(Keyframe<A> keyframe, float keyframeProgress) {
        return getValue();
    }

    @Override
    public A getCurrentValue() {
        return getValue();
    }
}
