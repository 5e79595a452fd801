/*
 * Base of the animation layers drawn by AnimatedDrawable. Each layer builds its ShapeTransform
 * from the model, registers that transform's animations and listens for their changes, which
 * invalidate the drawable. setProgress decides visibility and pushes local progress to every
 * animation, so it must run before draw. draw then composes the parent chain's matrices and the
 * opacity before calling the subclass's drawLayer.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

/**
 * A layer of the composition: its transform, the animations of its contents, and when it shows.
 * Subclasses draw their contents in drawLayer with the layer's matrix already applied.
 */
public abstract class BaseLayer implements BaseKeyframeAnimation.AnimationListener {
    public final AnimatedDrawable drawable;
    public final Layer layerModel;
    public final ShapeTransform transform;
    public final ArrayList<BaseKeyframeAnimation<?, ?>> animations = new ArrayList<>();
    /** The parent matrix with the parents' and this layer's transforms, as last drawn. */
    public final Matrix layerMatrix = new Matrix();
    /** The parent matrix with this layer's transform, as last measured. */
    public final Matrix boundsMatrix = new Matrix();
    /** The layer whose transform this one follows (the model's parentId), or null. */
    public BaseLayer parentLayer;
    /** Whether the frame last set lies between the layer's in and out frames. */
    public boolean visible = true;

    public BaseLayer(AnimatedDrawable drawable, Layer layerModel) {
        this.drawable = drawable;
        this.layerModel = layerModel;
        this.transform = layerModel.transform.createTransform();
        this.transform.addAnimationsToLayer(this);
        this.transform.addUpdateListener(this);
    }

    public void addAnimation(BaseKeyframeAnimation<?, ?> animation) {
        // Null animations are dropped, so callers can pass optional ones without checking them
        // first.
        if (animation != null) {
            animations.add(animation);
        }
    }

    @Override
    public void onValueChanged() {
        // Any change of an animated value asks the drawable to redraw.
        drawable.invalidateSelf();
    }

    /**
     * Sets the progress (0..1 of the composition's frames) of the composition holding this layer.
     * The layer's own animations run on its local time, shifted by its start frame and stretched
     * by its time stretch.
     */
    public void setProgress(float progress) {
        AnimationComposition composition = drawable.composition;
        float frame = MathUtils.lerp(composition.startFrame, composition.endFrame, progress);
        // The in frame is inclusive and the out frame exclusive: with composition frames 0..100,
        // progress 0.5 gives frame 50, which is hidden for a layer with in 0 and out 50.
        visible = frame >= layerModel.inFrame && frame < layerModel.outFrame;
        float localProgress = localProgress(progress);
        for (int i = 0; i < animations.size(); i++) {
            animations.get(i).setProgress(localProgress);
        }
    }

    /**
     * Maps composition progress to the layer's time. With frames 0..100, layer start 20, stretch 2
     * and progress 0.5: frame 50 gives local frame (50-20)/2=15, which returns 0.15. timeStretch
     * and the composition span must be non-zero.
     */
    public float localProgress(float progress) {
        AnimationComposition composition = drawable.composition;
        float span = composition.endFrame - composition.startFrame;
        float frame = composition.startFrame + progress * span;
        float localFrame = (frame - layerModel.startFrame) / layerModel.timeStretch;
        return (localFrame - composition.startFrame) / span;
    }

    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        if (!visible) {
            return;
        }
        layerMatrix.set(parentMatrix);
        // A new list is built on every draw, holding the chain from the direct parent up to the
        // root.
        List<BaseLayer> parents = new ArrayList<>();
        for (BaseLayer parent = parentLayer; parent != null; parent = parent.parentLayer) {
            parents.add(parent);
        }
        // The outermost parent's transform comes first.
        for (int i = parents.size() - 1; i >= 0; i--) {
            layerMatrix.preConcat(parents.get(i).transform.getMatrix());
        }
        // preConcat puts this layer's own transform innermost, so it maps the contents before any
        // parent transform does.
        layerMatrix.preConcat(transform.getMatrix());
        // Opacity is in percent: 50 with parentAlpha 255 gives 127.
        int alpha = (int) (parentAlpha / 255f * transform.opacityAnimation.getCurrentValue() / 100f * 255);
        // A result of 0 skips drawLayer entirely.
        if (alpha > 0) {
            drawLayer(canvas, layerMatrix, alpha);
        }
    }

    public abstract void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha);

    /**
     * Resets outBounds and prepares boundsMatrix; subclasses add their contents' bounds.
     */
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        // Bounds start empty at the origin, and subclasses add their contents to them.
        outBounds.set(0, 0, 0, 0);
        boundsMatrix.set(parentMatrix);
        // Unlike draw, no parent transforms are added here, so parentMatrix must already contain
        // them.
        boundsMatrix.preConcat(transform.getMatrix());
    }

    public <T> void addValueCallback(T property, DataSlot<T> callback) {
        transform.applyValueCallback(property, callback);
    }
}
