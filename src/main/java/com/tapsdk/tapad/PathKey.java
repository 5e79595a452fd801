/*
 * Holds shape outline data: the start point, the cubic segments in drawing order, and whether the
 * outline closes.
 */
package com.tapsdk.tapad;

import android.graphics.PointF;

import java.util.List;

/**
 * One shape outline: a start vertex and cubic segments, optionally closed.
 */
public final class PathKey {
    public final PointF vertex;
    public final boolean closed;
    public final List<CubicCurveData> curves;

    public PathKey(PointF vertex, boolean closed, List<CubicCurveData> curves) {
        this.vertex = vertex;
        this.closed = closed;
        this.curves = curves;
    }

    @Override
    public String toString() {
        // Shows only the segment count and the closed flag, not coordinates.
        return "PathKey{" + curves.size() + " curves, closed=" + closed + '}';
    }
}
