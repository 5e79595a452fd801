/*
 * Base for animations that need no conversion between a keyframe's stored type and the type they
 * produce.
 */
package com.tapsdk.tapad;

import java.util.List;

/**
 * Animation whose keyframe values and animated values have the same type.
 */
public abstract class KeyframeAnimation<T> extends BaseKeyframeAnimation<T, T> {
    public KeyframeAnimation(List<? extends Keyframe<T>> keyframes) {
        super(keyframes);
    }
}
