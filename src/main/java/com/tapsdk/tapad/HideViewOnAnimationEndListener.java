/*
 * Animator listener that hides a VideoCoverController's cover view when the animation ends. It
 * sets the view GONE, so the view also gives up its layout space.
 */
package com.tapsdk.tapad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class HideViewOnAnimationEndListener extends AnimatorListenerAdapter {
    public final VideoCoverController target;

    public HideViewOnAnimationEndListener(VideoCoverController target) {
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        target.coverView.setVisibility(View.GONE);
    }
}
