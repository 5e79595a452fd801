/*
 * Builds three float keyframe animations from a TrimPath's start, end and offset values, registers
 * them on the layer and listens to all three, relaying each change to its own listeners. mergeWith
 * does nothing, so this content never merges with neighbours.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;

public final class TransformKeyframes implements Mergeable, BaseKeyframeAnimation.AnimationListener {
    public final FloatKeyframeAnimation firstValueAnimation;
    public final FloatKeyframeAnimation secondValueAnimation;
    public final FloatKeyframeAnimation thirdValueAnimation;
    public final ArrayList listeners = new ArrayList();

    @Override
    public final void mergeWith(List<Mergeable> previous, List<Mergeable> current) {
    }

    /**
     * TrimPath keeps no name.
     */
    @Override
    public final String getName() {
        return null;
    }

    /**
     * Adding the animations to the layer and subscribing to each happens once here; a change in
     * any of the three calls onValueChanged.
     */
    public TransformKeyframes(BaseLayer baseLayer, TrimPath trimPath) {
        this.type = trimPath.getType();
        this.firstValueAnimation = (FloatKeyframeAnimation) trimPath.getStart().createAnimation();
        this.secondValueAnimation = (FloatKeyframeAnimation) trimPath.getEnd().createAnimation();
        this.thirdValueAnimation = (FloatKeyframeAnimation) trimPath.getOffset().createAnimation();
        baseLayer.addAnimation(this.firstValueAnimation);
        baseLayer.addAnimation(this.secondValueAnimation);
        baseLayer.addAnimation(this.thirdValueAnimation);
        this.firstValueAnimation.addUpdateListener(this);
        this.secondValueAnimation.addUpdateListener(this);
        this.thirdValueAnimation.addUpdateListener(this);
    }

    public final int type;

    /**
     * Relays by index to every registered listener, in order of registration.
     */
    @Override
    public final void onValueChanged() {
        int i = 0;
        while (true) {
            if (i < this.listeners.size()) {
                ((BaseKeyframeAnimation.AnimationListener) this.listeners.get(i)).onValueChanged();
                i++;
            } else {
                return;
            }
        }
    }
}
