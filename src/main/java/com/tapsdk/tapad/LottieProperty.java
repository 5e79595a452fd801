/*
 * The numbers are never read as amounts. A key matters only as the object passed to
 * addValueCallback, and its type fixes the type of value the callback must supply, such as Integer
 * for colors, Float for sizes and angles, and PointF for positions.
 */
package com.tapsdk.tapad;

import android.graphics.ColorFilter;
import android.graphics.PointF;

/**
 * Keys of the animated properties a value callback can replace. They are compared by identity,
 * so each is a distinct object of the property's value type.
 */
public final class LottieProperty {
    public static final Integer COLOR = 1;
    public static final Integer OPACITY = 4;
    public static final Integer TRANSFORM_OPACITY = 5;
    /**
     * Keys of reference types are new objects, so each is distinct from any value a file or caller
     * creates.
     */
    public static final ColorFilter COLOR_FILTER = new ColorFilter();
    public static final Float STROKE_WIDTH = 2f;
    public static final PointF ELLIPSE_SIZE = new PointF();
    public static final PointF POSITION = new PointF();
    public static final Float POLYSTAR_POINTS = 6f;
    public static final Float POLYSTAR_ROTATION = 7f;
    public static final Float POLYSTAR_INNER_RADIUS = 8f;
    public static final Float POLYSTAR_OUTER_RADIUS = 9f;
    public static final Float POLYSTAR_INNER_ROUNDEDNESS = 10f;
    public static final Float POLYSTAR_OUTER_ROUNDEDNESS = 11f;
    public static final PointF TRANSFORM_ANCHOR_POINT = new PointF();
    public static final PointF TRANSFORM_POSITION = new PointF();
    public static final DimensionPair TRANSFORM_SCALE = new DimensionPair();
    public static final Float TRANSFORM_ROTATION = 12f;
    public static final Float TRANSFORM_START_OPACITY = 13f;
    public static final Float TRANSFORM_END_OPACITY = 14f;
    public static final Float REPEATER_COPIES = 15f;
    public static final Float REPEATER_OFFSET = 16f;
}
