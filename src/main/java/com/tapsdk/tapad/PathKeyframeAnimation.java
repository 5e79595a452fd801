/*
 * Builds the outline for a keyframe progress. It interpolates the start point, and each cubic
 * segment's control points and end point, writing the result into one Path kept by the animation.
 */
package com.tapsdk.tapad;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.List;

/**
 * Morphs a shape outline between keyframes; where two outlines have different segment counts,
 * the shorter count is drawn.
 */
public final class PathKeyframeAnimation extends BaseKeyframeAnimation<PathKey, Path> {
    public final Path path = new Path();

    public PathKeyframeAnimation(List<Keyframe<PathKey>> keyframes) {
        super(keyframes);
    }

    @Override
    public Path getValue(Keyframe<PathKey> keyframe, float f) {
        PathKey start = keyframe.startValue;
        // A keyframe without an end value holds its start shape for the whole keyframe.
        PathKey end = keyframe.endValue == null ? start : keyframe.endValue;
        // The returned path is reused; callers copy it.
        path.reset();
        // Example: a start vertex of (0, 0) and an end vertex of (10, 20) at f 0.5 move to (5,
        // 10).
        path.moveTo(MathUtils.lerp(start.vertex.x, end.vertex.x, f), MathUtils.lerp(start.vertex.y, end.vertex.y, f));
        int count = Math.min(start.curves.size(), end.curves.size());
        for (int i = 0; i < count; i++) {
            CubicCurveData a = start.curves.get(i);
            CubicCurveData b = end.curves.get(i);
            PointF c1 = lerp(a.controlPoint1, b.controlPoint1, f);
            PointF c2 = lerp(a.controlPoint2, b.controlPoint2, f);
            PointF v = lerp(a.vertex, b.vertex, f);
            path.cubicTo(c1.x, c1.y, c2.x, c2.y, v.x, v.y);
        }
        // Only the start outline decides whether the path is closed.
        if (start.closed) {
            path.close();
        }
        return path;
    }

    private static PointF lerp(PointF a, PointF b, float f) {
        return new PointF(MathUtils.lerp(a.x, b.x, f), MathUtils.lerp(a.y, b.y, f));
    }
}
