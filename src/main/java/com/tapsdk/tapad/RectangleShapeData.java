/*
 * Shape description with final fields holding a name, an animatable position, corner-radius
 * keyframes and a hidden flag. As a RequestFactory, its create method turns it into an
 * EllipseContent bound to the given drawable and layer, which receives this object.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

public final class RectangleShapeData implements RequestFactory {

    public final AnimatableValue<PointF, PointF> position;

    public final PointKeyframes cornerRadius;

    public final boolean hidden;

    public final String name;

    public RectangleShapeData(String name, AnimatableValue<PointF, PointF> position, PointKeyframes cornerRadius, boolean hidden) {
        this.name = name;
        this.position = position;
        this.cornerRadius = cornerRadius;
        this.hidden = hidden;
    }

    public final AnimatableValue<PointF, PointF> getPosition() {
        return this.position;
    }

    public final PointKeyframes getCornerRadius() {
        return this.cornerRadius;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final Mergeable create(AnimatedDrawable animatedDrawable, BaseLayer baseLayer) {
        // Each call builds a new content object.
        return new EllipseContent(animatedDrawable, baseLayer, this);
    }
}
