/*
 * Holds the parsed parts of a transform and gives each required part a new default when it is
 * missing, so only the two repeater opacities can be null. It adds no drawable content of its own;
 * createTransform wraps it in a ShapeTransform.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

/**
 * A parsed transform: anchor, position, scale, rotation and opacity (in percent); the repeater's
 * start and end opacities are optional. A missing part is the identity.
 */
public final class TransformModel implements RequestFactory {
    public final KeyframeProvider anchorPoint;
    public final AnimatableValue<PointF, PointF> position;
    public final ScaleKeyframeAnimation scale;
    public final FloatKeyframes rotation;
    public final IntegerPageSourceFactory opacity;
    public final FloatKeyframes startOpacity;
    public final FloatKeyframes endOpacity;

    public TransformModel(KeyframeProvider anchorPoint, AnimatableValue<PointF, PointF> position,
                          ScaleKeyframeAnimation scale, FloatKeyframes rotation, IntegerPageSourceFactory opacity,
                          FloatKeyframes startOpacity, FloatKeyframes endOpacity) {
        this.anchorPoint = anchorPoint != null ? anchorPoint : new KeyframeProvider();
        // Position falls back to a new KeyframeProvider, the same type used for the anchor
        // default.
        this.position = position != null ? position : new KeyframeProvider();
        this.scale = scale != null ? scale : new ScaleKeyframeAnimation();
        this.rotation = rotation != null ? rotation : new FloatKeyframes();
        this.opacity = opacity != null ? opacity : new IntegerPageSourceFactory();
        // Unlike the other parts these are left null when absent, so their getters may return
        // null.
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
    }

    public ShapeTransform createTransform() {
        // A new ShapeTransform is made on each call, built from this model.
        return new ShapeTransform(this);
    }

    /**
     * A transform draws nothing itself: its group applies it.
     */
    @Override
    public Mergeable create(AnimatedDrawable drawable, BaseLayer layer) {
        return null;
    }

    /**
     * The getters return the stored parts unchanged; the constructor has already replaced missing
     * required parts.
     */
    public KeyframeProvider getAnchorPoint() {
        return anchorPoint;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public ScaleKeyframeAnimation getScale() {
        return scale;
    }

    public FloatKeyframes getRotation() {
        return rotation;
    }

    public IntegerPageSourceFactory getOpacity() {
        return opacity;
    }

    public FloatKeyframes getStartOpacity() {
        return startOpacity;
    }

    public FloatKeyframes getEndOpacity() {
        return endOpacity;
    }
}
