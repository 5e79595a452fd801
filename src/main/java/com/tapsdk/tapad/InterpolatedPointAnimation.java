/*
 * Computes a point animation's value for each keyframe, writing it into one shared PointF that is
 * returned, so callers must copy it before the next call. Plain keyframes are blended in a
 * straight line. KeyframeWrapper keyframes with a path are sampled by arc length through a cached
 * PathMeasure.
 */
package com.tapsdk.tapad;

import android.graphics.PathMeasure;
import android.graphics.PointF;

import java.util.List;

/**
 * Moves a point along the curve that a KeyframeWrapper built from the keyframe's tangents, and in a
 * straight line where a keyframe has no curve.
 */
public final class InterpolatedPointAnimation extends KeyframeAnimation<PointF> {
    public final PointF point = new PointF();
    public final float[] pos = new float[2];
    public final PathMeasure pathMeasure = new PathMeasure();
    public KeyframeWrapper measuredKeyframe;

    public InterpolatedPointAnimation(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public PointF getValue(Keyframe<PointF> keyframe, float keyframeProgress) {
        // For example, from (0,0) to (10,20) at progress 0.5 gives (5,10).
        if (!(keyframe instanceof KeyframeWrapper) || ((KeyframeWrapper) keyframe).path == null) {
            if (keyframe.startValue == null || keyframe.endValue == null) {
                throw new IllegalStateException("Missing values for keyframe.");
            }
            point.set(MathUtils.lerp(keyframe.startValue.x, keyframe.endValue.x, keyframeProgress),
                    MathUtils.lerp(keyframe.startValue.y, keyframe.endValue.y, keyframeProgress));
            return point;
        }
        KeyframeWrapper pathKeyframe = (KeyframeWrapper) keyframe;
        // The value callback applies only to path keyframes; plain keyframes never consult it.
        if (valueCallback != null) {
            PointF value = valueCallback.store(keyframe.startValue, keyframe.endValue);
            if (value != null) {
                return value;
            }
        }
        // The measure is rebuilt only when the keyframe changes.
        if (measuredKeyframe != pathKeyframe) {
            pathMeasure.setPath(pathKeyframe.path, false);
            measuredKeyframe = pathKeyframe;
        }
        // The position is taken by length, so progress 0.25 on a 200 px path gives the point 50 px
        // along it; the tangent is not needed, so null is passed.
        pathMeasure.getPosTan(keyframeProgress * pathMeasure.getLength(), pos, null);
        point.set(pos[0], pos[1]);
        return point;
    }
}
