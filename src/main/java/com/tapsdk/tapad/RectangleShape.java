/*
 * Immutable description of a rectangle shape layer with a name, position, size and rotation
 * keyframes. Through create, it acts as the factory for the RoundedRectangleContent that draws it.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

public final class RectangleShape implements RequestFactory {
    public final String name;
    public final AnimatableValue<PointF, PointF> position;
    public final PointKeyframes size;
    public final FloatKeyframes rotation;

    public RectangleShape(String name, AnimatableValue<PointF, PointF> position, PointKeyframes size, FloatKeyframes rotation) {
        this.name = name;
        this.position = position;
        this.size = size;
        this.rotation = rotation;
    }

    @Override
    public Mergeable create(AnimatedDrawable animatedDrawable, BaseLayer layer) {
        return new RoundedRectangleContent(animatedDrawable, layer, this);
    }

    public FloatKeyframes getRotation() {
        return rotation;
    }

    public String getName() {
        return name;
    }

    public AnimatableValue<PointF, PointF> getPosition() {
        return position;
    }

    public PointKeyframes getSize() {
        return size;
    }

    @Override
    public String toString() {
        // Shows position and size only; name and rotation are left out.
        return "RectangleShape{" + "position=" + position + ", size=" + size + '}';
    }
}
