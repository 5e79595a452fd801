/*
 * Drives a pulsing glow on an AnimatedView.PulseView. On each animator frame it folds the animated
 * fraction into a triangle wave and eases it through the view's interpolator. It then sets the
 * inner and outer alpha and radius between fixed bounds and invalidates the view so it redraws.
 */
package com.tapsdk.tapad;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.animation.PathInterpolator;

public final class PulseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final AnimatedView.PulseView view;

    public PulseUpdateListener(AnimatedView.PulseView adapter) {
        this.view = adapter;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        TimeInterpolator interpolator = this.view.interpolator;
        float progress = (Float) animator.getAnimatedValue();
        int i = AnimatedView.flags;
        // rises to 1 at the midpoint, then falls back to 0
        float halfProgress = progress <= 0.5f ? progress / 0.5f : (1.0f - progress) / 0.5f;
        // The cast requires the view's interpolator to be a PathInterpolator, or a
        // ClassCastException is thrown; progress 0.25 and 0.75 both feed it 0.5, so the pulse is
        // symmetric.
        float curve = ((PathInterpolator) interpolator).getInterpolation(halfProgress);
        AnimatedView.PulseView adapter = this.view;
        adapter.innerAlpha = MathUtils.lerp(0.56f, 0.74f, curve);
        adapter.innerRadius = MathUtils.lerp(10.0f, 16.0f, curve);
        adapter.outerAlpha = MathUtils.lerp(0.22f, 0.34f, curve);
        adapter.outerRadius = MathUtils.lerp(20.0f, 28.0f, curve);
        adapter.invalidate();
    }
}
