/*
 * When a scale animation ends, clears the target's animator reference and resets its scale to 1 on
 * both axes. If the target's attributes ask for repeat, it starts the animation again, which makes
 * a loop.
 */
package com.tapsdk.tapad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public final class ScaleAnimatorListener extends AnimatorListenerAdapter {
    public final AnimatedView target;

    public ScaleAnimatorListener(AnimatedView target) {
        this.target = target;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        AnimatedView animatedView = this.target;
        animatedView.animator = null;
        animatedView.setScaleX(1.0f);
        this.target.setScaleY(1.0f);
        AnimatedView animatedView2 = this.target;
        if (animatedView2.attributes.repeat) {
            animatedView2.startAnimation();
        }
    }
}
