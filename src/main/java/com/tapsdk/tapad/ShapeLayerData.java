/*
 * Immutable description of a polystar shape layer: a name, an int type and animatable properties.
 * Every property is held as keyframes except the position, which is a PointF value. As a
 * RequestFactory it turns itself into renderable content, and its getters return the stored fields
 * unchanged.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

public final class ShapeLayerData
    implements
    RequestFactory
{
    public final String name;
    public final int type;
    public final FloatKeyframes color;
    public final AnimatableValue<PointF, PointF> position;
    public final FloatKeyframes scale;
    public final FloatKeyframes opacity;
    public final FloatKeyframes rotation;
    public final FloatKeyframes anchor;
    public final FloatKeyframes dashLength;

    /**
     * The position argument is a raw AnimatableValue stored as AnimatableValue<PointF, PointF>
     * without a check, so callers must pass PointF-typed values.
     */
    public ShapeLayerData(
            String name, int type, FloatKeyframes color,
            AnimatableValue position, FloatKeyframes scale,
            FloatKeyframes opacity, FloatKeyframes rotation,
            FloatKeyframes anchor, FloatKeyframes dashLength )
    {
        this.name = name;
        this.type = type;
        this.color = color;
        this.position = position;
        this.scale = scale;
        this.opacity = opacity;
        this.rotation = rotation;
        this.anchor = anchor;
        this.dashLength = dashLength;
    }

    /**
     * Each call builds a new PolystarContent tied to the given drawable and layer, passing this
     * data object itself.
     */
    @Override public final Mergeable create(
            AnimatedDrawable animatedDrawable,
            BaseLayer animationLayer )
    {
        return new PolystarContent( animatedDrawable, animationLayer, this );
    }

    public final FloatKeyframes getOpacity()
    {
        return this.opacity;
    }

    public final FloatKeyframes getAnchor()
    {
        return this.anchor;
    }

    public final String getName()
    {
        return this.name;
    }

    public final FloatKeyframes getRotation()
    {
        return this.rotation;
    }

    public final FloatKeyframes getDashLength()
    {
        return this.dashLength;
    }

    public final FloatKeyframes getColor()
    {
        return this.color;
    }

    public final AnimatableValue<PointF, PointF> getPosition()
    {
        return this.position;
    }

    public final FloatKeyframes getScale()
    {
        return this.scale;
    }

    public final int getType()
    {
        return this.type;
    }
}
