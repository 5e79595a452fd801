/*
 * Implements the "container" tag for a FrameLayout, reading attribute key/value pairs as strings.
 * Shared view attributes are tried first through ViewAttrHelper.applyCommonAttribute. Only keys
 * that helper does not take reach the container-specific switch. The one stateful feature,
 * height_animate, reads the view's current height and top margin and animates both toward new
 * values. It needs the view to have been laid out already.
 */
package com.tapsdk.tapad;

import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

/**
 * FrameLayout 容器标签：{@code <container>}。支持
 * {@code height_animate}（按 dp 增减高度的动画）、{@code animateLayoutChanges}、
 * {@code clipChildren} 几个通用容器能力。
 */
public final class ContainerAttrHandler extends AdComponent<FrameLayout, Object> {
    /**
     * Screen density is read once in the constructor and passed to the helper and to dpToPx, so dp
     * values are converted with the density of the construction context.
     */
    public final float density;

    public ContainerAttrHandler(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public final String getName() {
        return "container";
    }

    @Override
    public final int getTypeId() {
        return 0;
    }

    @Override
    public final void setAttribute(FrameLayout view, String key, String value) {
        // A true result means the shared helper applied the key, and the container-specific cases
        // must not run for it.
        if (ViewAttrHelper.applyCommonAttribute(view, key, value, density)) {
            return;
        }
        switch (key) {
            case "height_animate":
                animateHeight(view, value);
                break;
            case "animateLayoutChanges":
                // Only the exact strings "true" and "1" enable; any other value, including null,
                // installs a null transition, which turns layout animations off.
                boolean shouldAnimate = "true".equals(value) || "1".equals(value);
                LayoutTransition transition = shouldAnimate ? new LayoutTransition() : null;
                view.setLayoutTransition(transition);
                break;
            case "clipChildren":
                // The same flag drives both clipping calls, so children are clipped to the
                // container bounds and to its padding together.
                boolean clip = "true".equals(value) || "1".equals(value);
                view.setClipChildren(clip);
                view.setClipToPadding(clip);
                break;
            // Unknown keys are ignored without error.
            default:
                break;
        }
    }

    /**
     * The signed dp value chooses the direction: positive grows the height and pulls the top
     * margin up by the same pixel amount, negative does the reverse. Growing the height and
     * reducing the top margin together keeps the bottom edge where it was while the top edge
     * moves. For example, with height 200px, top margin 300px and "50" converted by dpToPx to
     * 100px, the height goes 200→300 and the margin goes 300→200. With "-50" the height goes
     * 200→100 and the margin goes 300→400.
     */
    public final void animateHeight(FrameLayout view, String value) {
        if (value == null || value.isEmpty()) return;
        try {
            float targetHeight = Float.parseFloat(value);
            float heightDp = Math.abs(targetHeight);
            int heightPx = dpToPx(heightDp, density);
            boolean isIncrease = targetHeight > 0;

            int currentHeight = view.getHeight();
            // A height of zero or less means the view has not been measured yet, so nothing is
            // animated. Call this only after layout.
            if (currentHeight <= 0) return;

            int finalHeight = isIncrease ? currentHeight + heightPx : currentHeight - heightPx;
            // Both the end height here and the end margin below are clamped at 0. A shrink or lift
            // larger than the current value therefore stops at zero and is not taken as negative.
            if (finalHeight < 0) finalHeight = 0;

            ViewGroup.LayoutParams params = view.getLayoutParams();
            int currentMarginTop = 0;
            // The top margin is read and changed only when the params are
            // FrameLayout.LayoutParams; otherwise it starts at 0 and only the height is animated.
            if (params instanceof FrameLayout.LayoutParams) {
                currentMarginTop = ((FrameLayout.LayoutParams) params).topMargin;
            }
            int finalMarginTop = isIncrease ? currentMarginTop - heightPx : currentMarginTop + heightPx;
            if (finalMarginTop < 0) finalMarginTop = 0;

            final int startHeight = currentHeight;
            final int endHeight = finalHeight;
            final int startMarginTop = currentMarginTop;
            final int endMarginTop = finalMarginTop;

            // The animator runs a 0→1 fraction for 300 ms with ease-in/out. Each frame, the height
            // and margin are interpolated linearly from the captured start values to the captured
            // end values and truncated to int.
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(animation -> {
                float progress = (float) animation.getAnimatedValue();
                int newMarginTop = (int) (startMarginTop + (endMarginTop - startMarginTop) * progress);
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = (int) (startHeight + (endHeight - startHeight) * progress);
                if (lp instanceof FrameLayout.LayoutParams) {
                    ((FrameLayout.LayoutParams) lp).topMargin = newMarginTop;
                }
                // The params are re-set each frame so the view relayouts with the new height and
                // margin.
                view.setLayoutParams(lp);
            });
            // A value that does not parse as a float throws NumberFormatException, which is caught
            // below, so no animation starts and no error surfaces.
            animator.start();
        } catch (NumberFormatException ignored) {
        }
    }
}
