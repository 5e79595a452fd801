/*
 * Drawable that renders an AnimationComposition through a CompositionLayer. setComposition builds
 * a root container layer over the composition's layers, hands the composition to the FrameAnimator
 * and runs the queued pendingTasks. The animator's update listener then pushes each new progress
 * to the layer and redraws. draw scales the composition's bounds to the drawable's bounds before
 * drawing.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Draws a composition scaled to the drawable's bounds, at the frame its animator is on. Work asked
 * for before a composition is set waits in pendingTasks.
 */
public final class AnimatedDrawable extends Drawable {

    /**
     * Work that needs a composition; it runs once one is set.
     */
    public interface ProgressCallback {
        void run();
    }

    /**
     * Owns the current frame; getProgress derives the 0..1 fraction from it.
     */
    public final FrameAnimator animator = new FrameAnimator();
    public final ArrayList<ProgressCallback> pendingTasks = new ArrayList<>();
    public final Matrix matrix = new Matrix();
    public AnimationComposition composition;
    public CompositionLayer compositionLayer;
    public ImageAssetLoader imageLoader;
    public String imagesFolder;
    public int alpha = 255;

    public AnimatedDrawable() {
        // Until a composition is set, the layer is null and animator updates are ignored.
        animator.addUpdateListener(animation -> {
            if (compositionLayer != null) {
                compositionLayer.setProgress(getProgress());
                invalidateSelf();
            }
        });
    }

    public AnimationComposition getComposition() {
        return composition;
    }

    /**
     * Returns false when the composition is already set.
     */
    public boolean setComposition(AnimationComposition composition) {
        // An identity check, so setting the same object twice does no work.
        if (this.composition == composition) {
            return false;
        }
        // Cancels a running animation and drops the old layer and image loader first.
        clearComposition();
        this.composition = composition;
        Layer root = new Layer();
        root.name = "__container";
        // A synthetic root layer wraps the composition's top-level layers.
        root.layerType = 1;
        compositionLayer = new CompositionLayer(this, root, composition.layers);
        animator.setComposition(composition);
        // Applies the animator's current position at once instead of waiting for its next update.
        compositionLayer.setProgress(getProgress());
        // Copied and cleared before running, so a task that queues work again adds to the emptied
        // list, not the one being iterated.
        ArrayList<ProgressCallback> tasks = new ArrayList<>(pendingTasks);
        pendingTasks.clear();
        for (ProgressCallback task : tasks) {
            task.run();
        }
        // An ImageView measures a drawable only when it is set, so it is set again at its new size.
        Callback callback = getCallback();
        if (callback instanceof ImageView) {
            ((ImageView) callback).setImageDrawable(null);
            ((ImageView) callback).setImageDrawable(this);
        }
        invalidateSelf();
        return true;
    }

    public void clearComposition() {
        if (animator.isStarted()) {
            animator.cancel();
        }
        composition = null;
        compositionLayer = null;
        imageLoader = null;
        invalidateSelf();
    }

    public void playAnimation() {
        if (compositionLayer == null) {
            pendingTasks.add(this::playAnimation);
            return;
        }
        animator.playAnimation();
    }

    /**
     * Shows the frame at this fraction (0..1) of the composition's frames.
     */
    public void setProgress(float progress) {
        if (composition == null) {
            // Captures the requested fraction and applies it once a composition arrives.
            pendingTasks.add(() -> setProgress(progress));
            return;
        }
        // Maps the fraction onto frames: with start 10 and end 70, progress 0.5 gives frame 40.
        animator.setFrame(MathUtils.lerp(composition.startFrame, composition.endFrame, progress));
    }

    public float getProgress() {
        // Also returns 0 for a composition whose start and end frames are equal, avoiding division
        // by zero.
        if (composition == null || composition.endFrame == composition.startFrame) {
            return 0f;
        }
        // The inverse of setProgress: frame 40 with start 10 and end 70 gives 30/60 = 0.5.
        return (animator.frame - composition.startFrame) / (composition.endFrame - composition.startFrame);
    }

    @Override
    public void draw(Canvas canvas) {
        if (compositionLayer == null) {
            return;
        }
        Rect bounds = getBounds();
        Rect size = composition.bounds;
        // Scales from the composition's size to the bounds. A 100x50 composition in 300x100 bounds
        // scales by 3 across and 2 down, so the aspect ratio is not kept.
        matrix.setScale(bounds.width() / (float) size.width(), bounds.height() / (float) size.height());
        // The translation comes after the scale, so the offset is in screen pixels, not scaled.
        matrix.postTranslate(bounds.left, bounds.top);
        compositionLayer.draw(canvas, matrix, alpha);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 tells the framework there is no intrinsic size.
        return composition == null ? -1 : composition.bounds.width();
    }

    @Override
    public int getIntrinsicHeight() {
        return composition == null ? -1 : composition.bounds.height();
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
