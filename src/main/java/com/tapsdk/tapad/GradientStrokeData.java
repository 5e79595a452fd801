/*
 * Immutable data for a gradient stroke, read through getters by the content that create builds.
 * Every field is final and assigned once in the constructor. The dash pattern list is stored as
 * given, so changes the caller makes to it show through. create passes this model, with the
 * drawable and layer, to a new GradientFillContent.
 */
package com.tapsdk.tapad;

import java.util.List;

/**
 * A gradient stroke: gradient type (1 linear, else radial), stops, start and end points, opacity,
 * width, cap and join codes, miter limit and an optional dash pattern with its offset.
 */
public final class GradientStrokeData implements RequestFactory {
    public final String name;
    /**
     * 1 means a linear gradient; any other value means a radial one.
     */
    public final int gradientType;
    public final ListCopier colorStops;
    public final IntegerPageSourceFactory opacity;
    public final PointKeyframes startPoint;
    public final PointKeyframes endPoint;
    public final FloatKeyframes width;
    /**
     * The cap and join are int codes kept as given; nothing here checks their range.
     */
    public final int lineCap;
    public final int lineJoin;
    /**
     * Kept as given; nothing here checks that the miter limit is positive.
     */
    public final float miterLimit;
    public final List<FloatKeyframes> dashPattern;
    public final FloatKeyframes dashOffset;

    public GradientStrokeData(String name, int gradientType, ListCopier colorStops, IntegerPageSourceFactory opacity,
                              PointKeyframes startPoint, PointKeyframes endPoint, FloatKeyframes width, int lineCap,
                              int lineJoin, float miterLimit, List<FloatKeyframes> dashPattern, FloatKeyframes dashOffset) {
        this.name = name;
        this.gradientType = gradientType;
        this.colorStops = colorStops;
        this.opacity = opacity;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.width = width;
        this.lineCap = lineCap;
        this.lineJoin = lineJoin;
        this.miterLimit = miterLimit;
        // The same list object is kept, not a copy.
        this.dashPattern = dashPattern;
        this.dashOffset = dashOffset;
    }

    @Override
    public Mergeable create(AnimatedDrawable drawable, BaseLayer layer) {
        // Each call builds a new content object, so one model can back several layers or
        // drawables.
        return new GradientFillContent(drawable, layer, this);
    }

    public String getName() {
        return name;
    }

    public int getGradientType() {
        return gradientType;
    }

    public ListCopier getColorStops() {
        return colorStops;
    }

    public IntegerPageSourceFactory getOpacity() {
        return opacity;
    }

    public PointKeyframes getStartPoint() {
        return startPoint;
    }

    public PointKeyframes getEndPoint() {
        return endPoint;
    }

    public FloatKeyframes getWidth() {
        return width;
    }

    public int getLineCap() {
        return lineCap;
    }

    public int getLineJoin() {
        return lineJoin;
    }

    public float getMiterLimit() {
        return miterLimit;
    }

    public List<FloatKeyframes> getDashPattern() {
        return dashPattern;
    }

    public FloatKeyframes getDashOffset() {
        return dashOffset;
    }
}
