package com.tapsdk.tapad;

import android.animation.ValueAnimator;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Per-frame listener. It interpolates content size and container padding from their start values
 * to their end values by animator progress.
 */
public final class AnimatedLayoutUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final AnimatedView container;
    public final int startWidth;
    public final int endWidth;
    public final int startHeight;
    public final int endHeight;
    public final AnimatedView.PaddingValues startPadding;
    public final AnimatedView.PaddingValues endPadding;

    public AnimatedLayoutUpdater(
            AnimatedView container, int startWidth, int endWidth,
            int startHeight, int endHeight,
            AnimatedView.PaddingValues startPadding,
            AnimatedView.PaddingValues endPadding )
    {
        this.container = container;
        this.startWidth = startWidth;
        this.endWidth = endWidth;
        this.startHeight = startHeight;
        this.endHeight = endHeight;
        this.startPadding = startPadding;
        this.endPadding = endPadding;
    }

    @Override
    public final void onAnimationUpdate(
            ValueAnimator valueAnimator )
    {
        // The animator must produce Float values; any other type throws ClassCastException.
        float progress = (Float) valueAnimator.getAnimatedValue();
        int width = AnimatedView.interpolate(
                progress, this.startWidth, this.endWidth );
        int height = AnimatedView.interpolate(
                progress, this.startHeight, this.endHeight );

        int left = AnimatedView.interpolate(
                progress, this.startPadding.left,
                this.endPadding.left );
        int top = AnimatedView.interpolate(
                progress, this.startPadding.top,
                this.endPadding.top );
        int right = AnimatedView.interpolate(
                progress, this.startPadding.right,
                this.endPadding.right );
        int bottom = AnimatedView.interpolate(
                progress, this.startPadding.bottom,
                this.endPadding.bottom );
        this.container.applyPadding( left, top, right, bottom );

        AnimatedView ac = this.container;
        ViewGroup.LayoutParams lp = ac.contentView.getLayoutParams();
        // contentView must sit in a FrameLayout so that its params are FrameLayout.LayoutParams.
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
        // Compared before assigning, so setLayoutParams, and the layout request it triggers,
        // happens only on frames where size or margin actually changed. Margins use the
        // container's current margin and are not interpolated.
        boolean changed = ( flp.width != width )
                || ( flp.height != height )
                || ( flp.leftMargin != ac.getMargin() )
                || ( flp.topMargin != ac.getMargin() );

        flp.width = width;
        flp.height = height;
        flp.leftMargin = ac.getMargin();
        flp.topMargin = ac.getMargin();
        if ( changed )
        {
            ac.contentView.setLayoutParams( lp );
        }

        ac = this.container;
        // Style "B" fades with progress; every other style draws at 1.0. The clamp keeps overshoot
        // in range, so a progress of 1.1 gives 1.0.
        boolean showRipple =
                !"B".equals( ac.contentView.styleType );
        float alpha = showRipple ? 1.0F : progress;
        float clamped = Math.max( 0.0F, Math.min( alpha, 1.0F ) );
        ac.contentView.animationProgress = clamped;
        ac.contentView.invalidate();

        ac = this.container;
        AnimatedView.RenderState state = ac.renderState;
        int newPadding = ac.getMargin();
        state.hasSize = true;
        state.targetWidth = width;
        state.targetHeight = height;
        state.targetMargin = newPadding;
        // With no config, these fixed ratios and offsets are reapplied on every frame.
        if ( state.config == null )
        {
            state.primaryRatio = 0.62f;
            state.primaryOffset = 12.0f;
            state.secondaryRatio = 0.26f;
            state.secondaryOffset = 24.0f;
        }
        state.invalidate();
    }
}
