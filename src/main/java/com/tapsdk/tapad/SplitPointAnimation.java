/*
 * Combines two float animations into a point animation: each progress change drives the x and y
 * animations and copies their current values into one shared PointF. getValue and getCurrentValue
 * both return that same mutable instance, so callers see it change in place.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

import java.util.Collections;

public final class SplitPointAnimation extends BaseKeyframeAnimation<PointF, PointF> {

    public final PointF point = new PointF();
    public final BaseKeyframeAnimation<Float, Float> xAnimation;
    public final BaseKeyframeAnimation<Float, Float> yAnimation;

    @Override
    public final PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        return point;
    }

    @Override
    public final PointF getCurrentValue() {
        return point;
    }

    public SplitPointAnimation(FloatKeyframeAnimation xAnimation, FloatKeyframeAnimation
        yAnimation) {
        // There are no keyframes of its own; its values come entirely from xAnimation and
        // yAnimation.
        super(Collections.emptyList());
        this.xAnimation = xAnimation;
        this.yAnimation = yAnimation;
        // Syncs the point with the two child animations right away, so it is valid before the
        // first external progress change.
        setProgress(getProgress());
    }

    @Override public final void setProgress(float progress) {
        xAnimation.setProgress(progress);
        yAnimation.setProgress(progress);
        point.set(xAnimation.getCurrentValue(), yAnimation.getCurrentValue());
        // Listeners are notified only after both coordinates have been updated.
        for (int i = 0; i < listeners.size(); i++) {
            ((AnimationListener) listeners.get(i)).onValueChanged();
        }
    }
}
