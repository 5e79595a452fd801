/*
 * Builds and caches an Android Path for an animated star or polygon whose parameters are keyframe
 * animations. The constructor creates one animation per parameter from the layer data, registers
 * each one with the base layer and listens to it. Any value change clears pathValid and
 * invalidates the drawable, so the next getPath call rebuilds the outline. mergeWith picks up a
 * trim path, which getPath applies last. addValueCallback routes property overrides to the
 * matching animation.
 */
package com.tapsdk.tapad;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class PolystarContent implements PathContent, BaseKeyframeAnimation.AnimationListener, CompositeListener {
    public final AnimatedDrawable drawable;
    public final FloatKeyframeAnimation innerRadius;
    public final FloatKeyframeAnimation innerRoundness;
    public final String name;
    public final FloatKeyframeAnimation outerRadius;
    public final FloatKeyframeAnimation outerRoundness;
    public final FloatKeyframeAnimation points;
    public final BaseKeyframeAnimation<?, PointF> position;
    public final FloatKeyframeAnimation rotation;
    public final int type;
    public final Path path = new Path();
    public boolean pathValid;
    public TransformKeyframes trimPath;

    public PolystarContent(AnimatedDrawable animatedDrawable, BaseLayer baseLayer, ShapeLayerData shapeLayerData) {
        this.drawable = animatedDrawable;
        this.name = shapeLayerData.getName();
        this.type = shapeLayerData.getType();
        FloatKeyframeAnimation floatKeyframeAnimationA = (FloatKeyframeAnimation) shapeLayerData.getColor().createAnimation();
        this.points = floatKeyframeAnimationA;
        this.position = shapeLayerData.getPosition().createAnimation();
        FloatKeyframeAnimation floatKeyframeAnimationA2 = (FloatKeyframeAnimation) shapeLayerData.getScale().createAnimation();
        this.rotation = floatKeyframeAnimationA2;
        FloatKeyframeAnimation floatKeyframeAnimationA3 = (FloatKeyframeAnimation) shapeLayerData.getRotation().createAnimation();
        this.outerRadius = floatKeyframeAnimationA3;
        FloatKeyframeAnimation floatKeyframeAnimationA4 = (FloatKeyframeAnimation) shapeLayerData.getDashLength().createAnimation();
        this.outerRoundness = floatKeyframeAnimationA4;
        // Inner radius and inner roundness exist only when type is 1; for any other type both stay
        // null, which the later null checks account for.
        if (this.type == 1) {
            this.innerRadius = (FloatKeyframeAnimation) shapeLayerData.getOpacity().createAnimation();
            this.innerRoundness = (FloatKeyframeAnimation) shapeLayerData.getAnchor().createAnimation();
        } else {
            this.innerRadius = null;
            this.innerRoundness = null;
        }
        // Each animation is added to the base layer and observed by this object, so every value
        // change reaches onValueChanged.
        baseLayer.addAnimation(floatKeyframeAnimationA);
        baseLayer.addAnimation(this.position);
        baseLayer.addAnimation(floatKeyframeAnimationA2);
        baseLayer.addAnimation(floatKeyframeAnimationA3);
        baseLayer.addAnimation(floatKeyframeAnimationA4);
        if (this.type == 1) {
            baseLayer.addAnimation(this.innerRadius);
            baseLayer.addAnimation(this.innerRoundness);
        }
        floatKeyframeAnimationA.addUpdateListener(this);
        this.position.addUpdateListener(this);
        floatKeyframeAnimationA2.addUpdateListener(this);
        floatKeyframeAnimationA3.addUpdateListener(this);
        floatKeyframeAnimationA4.addUpdateListener(this);
        if (this.type == 1) {
            this.innerRadius.addUpdateListener(this);
            this.innerRoundness.addUpdateListener(this);
        }
    }

    @Override
    public final void onValueChanged() {
        // Only marks the cached path as stale; the path is rebuilt lazily on the next getPath
        // call.
        this.pathValid = false;
        this.drawable.invalidateSelf();
    }

    @Override
    public final Path getPath() {
        // The cached path is returned until onValueChanged clears pathValid.
        if (this.pathValid) {
            return this.path;
        }
        this.path.reset();
        // IntArrayHelper.decrement(type) selects the branch: 0 builds a star and 1 a regular
        // polygon. Any other value leaves the reset path, with only the final close and trim
        // applied.
        int iDecrement = IntArrayHelper.decrement(this.type);
        if (iDecrement == 0) {
            float fFloatValue = this.points.getCurrentValue().floatValue();
            BaseKeyframeAnimation<?, Float> baseKeyframeAnimation = this.rotation;
            // Start angle is the rotation in degrees minus 90. With zero rotation the first vertex
            // lands at (0, -r), straight up in view coordinates.
            double dRadians = Math.toRadians((baseKeyframeAnimation != null ? baseKeyframeAnimation.getCurrentValue().floatValue() : 0.0d) - 90.0d);
            double d = fFloatValue;
            // f is the angle per point, 2π / points, and f2 is half of it, the step between an
            // outer and an inner vertex. For example, 5 points gives 72° per point and 36° per
            // half step.
            float f = (float) (6.283185307179586d / d);
            float f2 = f / 2.0f;
            // f3 is the fractional part of the point count; for 5.5 it is 0.5. A partial point
            // rotates the start forward by (1 - 0.5) × half step, so the extra point grows in as
            // the count rises.
            float f3 = fFloatValue - ((int) fFloatValue);
            if (f3 != 0.0f) {
                dRadians += (1.0f - f3) * f2;
            }
            float fFloatValue3 = this.outerRadius.getCurrentValue().floatValue();
            float fFloatValue4 = this.innerRadius.getCurrentValue().floatValue();
            BaseKeyframeAnimation<?, Float> baseKeyframeAnimation4 = this.innerRoundness;
            // Roundness values are percentages, so 50 becomes 0.5 here.
            float fFloatValue5 = baseKeyframeAnimation4 != null ? baseKeyframeAnimation4.getCurrentValue().floatValue() / 100.0f : 0.0f;
            BaseKeyframeAnimation<?, Float> baseKeyframeAnimation5 = this.outerRoundness;
            float fFloatValue6 = baseKeyframeAnimation5 != null ? baseKeyframeAnimation5.getCurrentValue().floatValue() / 100.0f : 0.0f;
            double dRadians2;
            float f4;
            float fCos;
            float fSin;
            // With a fractional count, the start vertex sits at a radius between inner and outer
            // in proportion to the fraction. For inner 10, outer 20 and fraction 0.5 the radius is
            // 15. The next angle then advances by only fraction × half step.
            if (f3 != 0.0f) {
                f4 = ((fFloatValue3 - fFloatValue4) * f3) + fFloatValue4;
                double d2 = f4;
                fCos = (float) (Math.cos(dRadians) * d2);
                fSin = (float) (Math.sin(dRadians) * d2);
                this.path.moveTo(fCos, fSin);
                dRadians2 = dRadians + ((f * f3) / 2.0f);
            } else {
                // With a whole count, the path starts on the outer radius and advances a full half
                // step. f4 stays 0 to mark that there is no partial point.
                double d2 = fFloatValue3;
                fCos = (float) (Math.cos(dRadians) * d2);
                fSin = (float) (Math.sin(dRadians) * d2);
                this.path.moveTo(fCos, fSin);
                dRadians2 = dRadians + f2;
                f4 = 0.0f;
            }
            // There are two vertices per point, and a partial point counts as a full one: 5.5
            // points gives ceil(5.5) × 2 = 12 segments.
            double dCeil = Math.ceil(d) * 2.0d;
            int i = 0;
            // 0 on inner points, 1 on outer points
            int i2 = 0;
            while (true) {
                double d3 = i;
                if (!(d3 < dCeil)) {
                    break;
                }
                // i2 starts at 0, so the first segment runs from the outer start vertex to an
                // inner vertex, and then the radius alternates.
                float f5 = i2 != 0 ? fFloatValue3 : fFloatValue4;
                // For a partial point, the step after vertex dCeil-2 shrinks to fraction × half
                // step, and the final vertex uses the interpolated radius f4, mirroring the
                // partial start.
                float f6 = (f4 != 0.0f && d3 == dCeil - 2.0d) ? (f * f3) / 2.0f : f2;
                double d4 = (f4 != 0.0f && d3 == dCeil - 1.0d) ? f4 : f5;
                float fCos2 = (float) (Math.cos(dRadians2) * d4);
                float fSin2 = (float) (Math.sin(dRadians2) * d4);
                // When both roundness values are zero the segment is a straight line; otherwise it
                // becomes a cubic curve.
                if (fFloatValue5 == 0.0f && fFloatValue6 == 0.0f) {
                    this.path.lineTo(fCos2, fSin2);
                } else {
                    // The tangent direction at the previous and at the current vertex is that
                    // vertex's angle around the origin minus 90 degrees, i.e. perpendicular to its
                    // radius.
                    double dAtan2 = (float) (Math.atan2(fSin, fCos) - 1.5707963267948966d);
                    float fCos3 = (float) Math.cos(dAtan2);
                    float fSin3 = (float) Math.sin(dAtan2);
                    double dAtan22 = (float) (Math.atan2(fSin2, fCos2) - 1.5707963267948966d);
                    float fCos4 = (float) Math.cos(dAtan22);
                    float fSin4 = (float) Math.sin(dAtan22);
                    // Each control arm is radius × roundness × 0.47829. The outgoing arm uses the
                    // previous vertex's radius and roundness; the incoming arm (f10) uses the
                    // current vertex's.
                    float f7 = (i2 != 0 ? fFloatValue4 : fFloatValue3) * (i2 != 0 ? fFloatValue5 : fFloatValue6) * 0.47829f;
                    float f8 = fCos3 * f7;
                    float f9 = f7 * fSin3;
                    float f10 = (i2 != 0 ? fFloatValue3 : fFloatValue4) * (i2 != 0 ? fFloatValue6 : fFloatValue5) * 0.47829f;
                    float f11 = fCos4 * f10;
                    float f12 = f10 * fSin4;
                    // For a partial point, the first arm and the arm into the final vertex are
                    // scaled by the fraction, so the small point's curve shrinks with it.
                    if (f3 != 0.0f) {
                        if (i == 0) {
                            f8 *= f3;
                            f9 *= f3;
                        } else if (d3 == dCeil - 1.0d) {
                            f11 *= f3;
                            f12 *= f3;
                        }
                    }
                    this.path.cubicTo(fCos - f8, fSin - f9, fCos2 + f11, fSin2 + f12, fCos2, fSin2);
                }
                dRadians2 += f6;
                i2 ^= 1;
                i++;
                // The current vertex becomes the previous one for the next segment's tangent.
                fCos = fCos2;
                fSin = fSin2;
            }
            PointF currentValue = this.position.getCurrentValue();
            // Vertices are built around the origin and then moved to the animated position.
            this.path.offset(currentValue.x, currentValue.y);
            this.path.close();
        } else if (iDecrement == 1) {
            // The polygon ignores fractional points: 5.7 floors to 5.
            int iFloor = (int) Math.floor(this.points.getCurrentValue().floatValue());
            BaseKeyframeAnimation<?, Float> baseKeyframeAnimation = this.rotation;
            double dRadians = Math.toRadians((baseKeyframeAnimation != null ? baseKeyframeAnimation.getCurrentValue().floatValue() : 0.0d) - 90.0d);
            double d2 = iFloor;
            // Only outer roundness and outer radius apply here; roundness is again divided by 100.
            float fFloatValue2 = this.outerRoundness.getCurrentValue().floatValue() / 100.0f;
            float fFloatValue3 = this.outerRadius.getCurrentValue().floatValue();
            double d3 = fFloatValue3;
            float fCos = (float) (Math.cos(dRadians) * d3);
            float fSin = (float) (Math.sin(dRadians) * d3);
            this.path.moveTo(fCos, fSin);
            // Angle between vertices is 2π / n, so 6 sides gives 60°. The loop draws n segments,
            // and the last one ends at start + 2π, back on the start vertex.
            double dRadians2 = (float) (6.283185307179586d / d2);
            double dRadians3 = dRadians + dRadians2;
            double dCeil = Math.ceil(d2);
            int i = 0;
            while (i < dCeil) {
                float fCos2 = (float) (Math.cos(dRadians3) * d3);
                float fSin2 = (float) (Math.sin(dRadians3) * d3);
                if (fFloatValue2 != 0.0f) {
                    double dAtan2 = (float) (Math.atan2(fSin, fCos) - 1.5707963267948966d);
                    float fCos3 = (float) Math.cos(dAtan2);
                    float fSin3 = (float) Math.sin(dAtan2);
                    double dAtan22 = (float) (Math.atan2(fSin2, fCos2) - 1.5707963267948966d);
                    float fCos4 = (float) Math.cos(dAtan22);
                    float fSin4 = (float) Math.sin(dAtan22);
                    // The polygon's arm length is radius × roundness × 0.25, the same at both ends
                    // of the segment.
                    float f = fFloatValue3 * fFloatValue2 * 0.25f;
                    this.path.cubicTo(fCos - fCos3 * f, fSin - f * fSin3, fCos2 + fCos4 * f, fSin2 + f * fSin4, fCos2, fSin2);
                    fSin = fSin2;
                } else {
                    fSin = fSin2;
                    this.path.lineTo(fCos2, fSin);
                }
                dRadians3 += dRadians2;
                i++;
                fCos = fCos2;
            }
            PointF currentValue = this.position.getCurrentValue();
            this.path.offset(currentValue.x, currentValue.y);
            this.path.close();
        }
        // This runs for every type, so even the empty path of an unmatched type is closed before
        // trimming and caching.
        this.path.close();
        // Applies the trim path found by mergeWith, if there is one, before the result is marked
        // valid.
        MaskUtils.applyTrimPath(this.path, this.trimPath);
        this.pathValid = true;
        return this.path;
    }

    @Override
    public final void mergeWith(List<Mergeable> list, List<Mergeable> list2) {
        // Keeps the last TransformKeyframes of type 1 in the list as the trim path. It also adds
        // itself to that object's listeners, so trim changes reach this content.
        for (int i = 0; i < list.size(); i++) {
            Mergeable mergeable = list.get(i);
            if (mergeable instanceof TransformKeyframes) {
                TransformKeyframes transformKeyframes = (TransformKeyframes) mergeable;
                if (transformKeyframes.type == 1) {
                    this.trimPath = transformKeyframes;
                    transformKeyframes.listeners.add(this);
                }
            }
        }
    }

    @Override
    public final void resolveKeyPath(KeyPath keyPath, int i, ArrayList arrayList, KeyPath keyPath2) {
        // Key path matching is delegated to MathUtils.resolveKeyPath, with this content as the
        // target.
        MathUtils.resolveKeyPath(keyPath, i, arrayList, keyPath2, this);
    }

    @Override
    public final <T> void addValueCallback(T t, DataSlot<T> dataSlot) {
        BaseKeyframeAnimation baseKeyframeAnimation;
        // Properties are compared by identity with the LottieProperty constants. An unknown
        // property, or an inner property on a shape without inner animations, returns without
        // effect.
        if (t == LottieProperty.POLYSTAR_POINTS) {
            baseKeyframeAnimation = this.points;
        } else if (t == LottieProperty.POLYSTAR_ROTATION) {
            baseKeyframeAnimation = this.rotation;
        } else if (t == LottieProperty.POSITION) {
            baseKeyframeAnimation = this.position;
        } else if (t == LottieProperty.POLYSTAR_INNER_RADIUS) {
            FloatKeyframeAnimation floatKeyframeAnimation = this.innerRadius;
            if (floatKeyframeAnimation == null) {
                return;
            } else {
                baseKeyframeAnimation = floatKeyframeAnimation;
            }
        } else if (t == LottieProperty.POLYSTAR_OUTER_RADIUS) {
            baseKeyframeAnimation = this.outerRadius;
        } else if (t == LottieProperty.POLYSTAR_INNER_ROUNDEDNESS) {
            FloatKeyframeAnimation floatKeyframeAnimation2 = this.innerRoundness;
            if (floatKeyframeAnimation2 == null) {
                return;
            } else {
                baseKeyframeAnimation = floatKeyframeAnimation2;
            }
        } else if (t != LottieProperty.POLYSTAR_OUTER_ROUNDEDNESS) {
            return;
        } else {
            baseKeyframeAnimation = this.outerRoundness;
        }
        baseKeyframeAnimation.setValueCallback(dataSlot);
    }

    @Override
    public final String getName() {
        return this.name;
    }
}
