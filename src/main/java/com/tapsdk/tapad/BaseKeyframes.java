/*
 * Stores the keyframes of one animatable property. The single-value constructor wraps the value in
 * a one-element immutable list, so callers always read a list.
 */
package com.tapsdk.tapad;

import java.util.Collections;
import java.util.List;

/**
 * Keyframes parsed for one property; a single static value is one keyframe spanning the whole
 * composition.
 */
public abstract class BaseKeyframes<V, O> implements AnimatableValue<V, O> {
    public final List<Keyframe<V>> keyframes;

    public BaseKeyframes(V value) {
        this(Collections.singletonList(new Keyframe<>(value)));
    }

    public BaseKeyframes(List<Keyframe<V>> keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public String toString() {
        return keyframes.toString();
    }
}
