/*
 * Implements a repeater element for an animated vector drawing: it takes the contents that precede
 * it in its group into its own ContentGroup and then draws or outlines that group several times.
 * Each copy uses the transform's matrix at a stepped progress, and the copy count and offset come
 * from float keyframe animations. The transform also supplies start and end opacities that are
 * interpolated across the copies. visit must run before getPath, draw, getBounds or mergeWith,
 * because all of them use the contentGroup that visit creates. Any animation update invalidates
 * the owning drawable.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public final class RepeaterContent implements DrawingContent, PathContent, ListVisitor, BaseKeyframeAnimation.AnimationListener, CompositeListener {
    public final AnimatedDrawable callback;
    public ContentGroup contentGroup;
    public final FloatKeyframeAnimation copiesAnimation;
    public final FloatKeyframeAnimation offsetAnimation;
    public final String name;
    public final ShapeTransform transform;
    public final BaseLayer layer;
    public final Matrix matrix = new Matrix();
    public final Path path = new Path();

    /**
     * Each of the three animation sources is added to the layer and reports back here, so any
     * value change reaches onValueChanged.
     */
    public RepeaterContent(AnimatedDrawable callback, BaseLayer layer, RepeaterModel repeaterModel) {
        this.callback = callback;
        this.layer = layer;
        this.name = repeaterModel.getName();
        BaseKeyframeAnimation<Float, Float> createAnimation = repeaterModel.getCopies().createAnimation();
        this.copiesAnimation = (FloatKeyframeAnimation) createAnimation;
        layer.addAnimation(createAnimation);
        createAnimation.addUpdateListener(this);
        BaseKeyframeAnimation<Float, Float> createAnimation2 = repeaterModel.getOffset().createAnimation();
        this.offsetAnimation = (FloatKeyframeAnimation) createAnimation2;
        layer.addAnimation(createAnimation2);
        createAnimation2.addUpdateListener(this);
        ShapeTransform createAnimation3 = repeaterModel.getTransform().createTransform();
        this.transform = createAnimation3;
        createAnimation3.addAnimationsToLayer(layer);
        createAnimation3.addUpdateListener(this);
    }

    @Override
    public final void onValueChanged() {
        // Asks the drawable to redraw so the new copy count, offset or transform becomes visible.
        this.callback.invalidateSelf();
    }

    @Override
    public final void mergeWith(List<Mergeable> contentsBefore, List<Mergeable> contentsAfter) {
        this.contentGroup.mergeWith(contentsBefore, contentsAfter);
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void getBounds(RectF outBounds, Matrix parentMatrix) {
        this.contentGroup.getBounds(outBounds, parentMatrix);
    }

    @Override
    public final void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
        MathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public final <T> void addValueCallback(T property, DataSlot<T> callback) {
        // The transform gets the first chance at a property; only when it declines are copies and
        // offset checked, and any other property is ignored.
        if (this.transform.applyValueCallback(property, callback)) {
            return;
        }
        if (property == LottieProperty.REPEATER_COPIES) {
            this.copiesAnimation.setValueCallback(callback);
        } else if (property == LottieProperty.REPEATER_OFFSET) {
            this.offsetAnimation.setValueCallback(callback);
        }
    }

    @Override
    public final Path getPath() {
        Path path = this.contentGroup.getPath();
        this.path.reset();
        // The group's path is fetched first, then this object's reusable path is cleared and
        // rebuilt on every call.
        float floatValue = this.copiesAnimation.getCurrentValue().floatValue();
        float floatValue2 = this.offsetAnimation.getCurrentValue().floatValue();
        // The copy count is truncated: 3.7 gives indices 2, 1, 0, which is three copies, and any
        // value below 1 returns an empty path.
        for (int i = ((int) floatValue) - 1; i >= 0; i--) {
            // Copy i uses the transform at progress i plus offset, e.g. offset 0.5 with 3 copies
            // gives 2.5, 1.5 and 0.5.
            this.matrix.set(this.transform.getMatrixAtProgress(i + floatValue2));
            this.path.addPath(path, this.matrix);
        }
        return this.path;
    }

    @Override
    public final void visit(ListIterator<Mergeable> contentsIterator) {
        // Runs only once; later visits leave the iterator alone.
        if (this.contentGroup != null) {
            return;
        }
        // skip back to this repeater; everything before it gets repeated
        while (contentsIterator.hasPrevious() && contentsIterator.previous() != this) {
        }
        ArrayList<Mergeable> repeaterCopies = new ArrayList<>();
        // Each earlier item is removed from the caller's list, so only this repeater remains in
        // place of everything it repeats.
        while (contentsIterator.hasPrevious()) {
            repeaterCopies.add(contentsIterator.previous());
            contentsIterator.remove();
        }
        // Items were collected backwards, so the list is reversed to restore drawing order.
        Collections.reverse(repeaterCopies);
        this.contentGroup = new ContentGroup(this.callback, this.layer, "Repeater", repeaterCopies, null);
    }

    @Override
    public final void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        float floatValue = this.copiesAnimation.getCurrentValue().floatValue();
        float floatValue2 = this.offsetAnimation.getCurrentValue().floatValue();
        // Opacities are percentages and are scaled to 0 to 1.
        float floatValue3 = this.transform.startOpacityAnimation.getCurrentValue().floatValue() / 100.0f;
        float floatValue4 = this.transform.endOpacityAnimation.getCurrentValue().floatValue() / 100.0f;
        int i = ((int) floatValue) - 1;
        while (i >= 0) {
            // The matrix is reset from the parent on each pass, so copy transforms do not build on
            // one another.
            this.matrix.set(parentMatrix);
            Matrix matrix = this.matrix;
            ShapeTransform shapeTransform = this.transform;
            float f = i;
            matrix.preConcat(shapeTransform.getMatrixAtProgress(f + floatValue2));
            // The interpolation fraction is i divided by the copy count; with 4 copies it is 0,
            // 0.25, 0.5 and 0.75, so the end opacity is approached but not reached.
            float lerp = MathUtils.lerp(floatValue3, floatValue4, f / floatValue);
            // Alpha is truncated to an int: a parent alpha of 255 with a factor of 0.6 gives 153.
            this.contentGroup.draw(canvas, this.matrix, (int) (parentAlpha * lerp));
            i--;
        }
    }
}
