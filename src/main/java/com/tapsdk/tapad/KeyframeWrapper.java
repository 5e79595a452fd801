/*
 * Copies a point keyframe's timing, values and tangents, and builds the cubic path between its two
 * values once, at construction, for callers to read from path.
 */
package com.tapsdk.tapad;

import android.graphics.Path;
import android.graphics.PointF;

/**
 * A position keyframe with the curve its spatial tangents ("to" and "ti") describe. Keyframes
 * without both tangents, or whose ends are equal, have no path and move in a straight line.
 */
public final class KeyframeWrapper extends Keyframe<PointF> {
    /**
     * Null whenever the keyframe moves in a straight line.
     */
    public final Path path;

    public KeyframeWrapper(AnimationComposition composition, Keyframe<PointF> keyframe) {
        // A static keyframe keeps its 0..1 progress span, so it is not tied to the composition.
        super(keyframe.composition == null ? null : composition, keyframe.startValue, keyframe.endValue,
                keyframe.interpolator, keyframe.startFrame, keyframe.endFrame);
        // The tangent PointF objects are shared with the source keyframe, not copied.
        this.startPoint = keyframe.startPoint;
        this.endPoint = keyframe.endPoint;
        PointF start = keyframe.startValue;
        PointF end = keyframe.endValue;
        if (start != null && end != null && startPoint != null && endPoint != null && !start.equals(end.x, end.y)) {
            path = new Path();
            path.moveTo(start.x, start.y);
            // Tangents are offsets: the first control point is start plus startPoint and the
            // second is end plus endPoint. For example, start (0,0), end (10,0), startPoint (5,5)
            // and endPoint (-5,5) give control points (5,5) and (5,5).
            path.cubicTo(start.x + startPoint.x, start.y + startPoint.y,
                    end.x + endPoint.x, end.y + endPoint.y, end.x, end.y);
        } else {
            path = null;
        }
    }
}
