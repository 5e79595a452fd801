/*
 * Interface of parsed animation values that produce a fresh BaseKeyframeAnimation on each
 * createAnimation call.
 */
package com.tapsdk.tapad;

/**
 * A parsed, possibly keyframed value; each call creates a new animation over it.
 */
public interface AnimatableValue<K, A> {
    BaseKeyframeAnimation<K, A> createAnimation();
}
