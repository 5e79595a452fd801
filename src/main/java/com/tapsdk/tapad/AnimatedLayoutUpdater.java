/*
 * Drives each frame of a size-and-padding animation on an AnimatedView. An update reads the
 * animator's float progress and interpolates width, height and four padding values between the
 * stored start and end. It applies the padding to the container and the size to its content. It
 * then fades the content or keeps it opaque, and hands the new size to the pulse view so the pulse
 * redraws around it.
 */
package com.tapsdk.tapad;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public final class AnimatedLayoutUpdater implements ValueAnimator.AnimatorUpdateListener
{
    public final AnimatedView container;
    public final int startWidth;
    public final int endWidth;
    public final int startHeight;
    public final int endHeight;
    public final Rect startPadding;
    public final Rect endPadding;

    public AnimatedLayoutUpdater(
            AnimatedView container, int startWidth, int endWidth,
            int startHeight, int endHeight,
            Rect startPadding,
            Rect endPadding )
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
        // Assumes the animator produces Float values, as ValueAnimator.ofFloat does; any other
        // type fails this cast. The int casts below truncate each interpolated result.
        float progress = (Float) valueAnimator.getAnimatedValue();
        int width = (int) MathUtils.lerp(
                this.startWidth, this.endWidth, progress );
        int height = (int) MathUtils.lerp(
                this.startHeight, this.endHeight, progress );

        int left = (int) MathUtils.lerp(
                this.startPadding.left,
                this.endPadding.left, progress );
        int top = (int) MathUtils.lerp(
                this.startPadding.top,
                this.endPadding.top, progress );
        int right = (int) MathUtils.lerp(
                this.startPadding.right,
                this.endPadding.right, progress );
        int bottom = (int) MathUtils.lerp(
                this.startPadding.bottom,
                this.endPadding.bottom, progress );
        this.container.setPadding( left, top, right, bottom );

        AnimatedView ac = this.container;
        ViewGroup.LayoutParams lp = ac.content.getLayoutParams();
        // content must sit in a FrameLayout so that its params are FrameLayout.LayoutParams.
        FrameLayout.LayoutParams flp = (FrameLayout.LayoutParams) lp;
        // The params object is edited in place either way. setLayoutParams, which requests a new
        // layout pass, is called only when the size or margins actually differ from the previous
        // frame.
        boolean changed = ( flp.width != width )
                || ( flp.height != height )
                || ( flp.leftMargin != ac.getOuterPadding() )
                || ( flp.topMargin != ac.getOuterPadding() );

        flp.width = width;
        flp.height = height;
        flp.leftMargin = ac.getOuterPadding();
        flp.topMargin = ac.getOuterPadding();
        if ( changed )
        {
            ac.content.setLayoutParams( lp );
        }

        ac = this.container;
        boolean showRipple =
                !"B".equals( ac.content.styleType );
        // For styleType B the content fades in with progress, so 0.4 gives alpha 0.4; any other
        // style stays fully opaque. Clamping keeps overshooting progress within 0 to 1.
        float alpha = showRipple ? 1.0F : progress;
        float clamped = Math.max( 0.0F, Math.min( alpha, 1.0F ) );
        ac.content.setAlpha( clamped );
        ac.content.invalidate();

        ac = this.container;
        AnimatedView.PulseView state = ac.pulseView;
        int newPadding = ac.getOuterPadding();
        state.hasSize = true;
        state.targetWidth = width;
        state.targetHeight = height;
        state.targetMargin = newPadding;
        // A pulse view without a config gets fixed default alphas and radii, reapplied on every
        // frame.
        if ( state.config == null )
        {
            state.innerAlpha = 0.62f;
            state.innerRadius = 12.0f;
            state.outerAlpha = 0.26f;
            state.outerRadius = 24.0f;
        }
        state.invalidate();
    }
}
