/*
 * Draws a gradient fill for an animated drawable. The constructor builds four keyframe animations
 * from the GradientFill, listens to them and registers them with the layer, so any value change
 * invalidates the drawable. mergeWith collects the path contents. Each draw or getBounds call
 * rebuilds the shared path from those contents in parent coordinates before filling or measuring
 * it. A new shader is built on every draw from the current stops and points.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the paths merged with it with a linear (type 1) or radial gradient. The gradient's points
 * are in layer coordinates, so the shader follows the parent matrix.
 */
public final class GradientFillContent2 implements DrawingContent, BaseKeyframeAnimation.AnimationListener, CompositeListener {
    /**
     * Reused by draw and getBounds, which both reset it first so that nothing from the previous
     * call remains.
     */
    public final Path path = new Path();
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final ArrayList<PathContent> contents = new ArrayList<>();
    public final AnimatedDrawable drawable;
    public final String name;
    public final int gradientType;
    public final ColorStopsAnimation colorStops;
    public final IntegerKeyframeAnimation opacity;
    public final PointAnimation startPoint;
    public final PointAnimation endPoint;

    public GradientFillContent2(AnimatedDrawable drawable, BaseLayer layer, GradientFill fill) {
        this.drawable = drawable;
        this.name = fill.getName();
        this.gradientType = fill.getGradientType();
        // Path.reset keeps the fill type, so setting it once here holds for every rebuild.
        path.setFillType(fill.getFillType());
        // The casts assume that the animatable values create these animation classes; any other
        // type throws ClassCastException here.
        colorStops = (ColorStopsAnimation) fill.getGradientColor().createAnimation();
        opacity = (IntegerKeyframeAnimation) fill.getOpacity().createAnimation();
        startPoint = (PointAnimation) fill.getStartPoint().createAnimation();
        endPoint = (PointAnimation) fill.getEndPoint().createAnimation();
        BaseKeyframeAnimation<?, ?>[] animations = {colorStops, opacity, startPoint, endPoint};
        for (BaseKeyframeAnimation<?, ?> animation : animations) {
            // Each animation is listened to, so a change invalidates the drawable, and is also
            // handed to the layer through addAnimation.
            animation.addUpdateListener(this);
            layer.addAnimation(animation);
        }
    }

    @Override
    public void onValueChanged() {
        drawable.invalidateSelf();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        path.reset();
        for (int i = 0; i < contents.size(); i++) {
            path.addPath(contents.get(i).getPath(), parentMatrix);
        }
        PointF start = startPoint.getCurrentValue();
        PointF end = endPoint.getCurrentValue();
        ColorStops stops = colorStops.getCurrentValue();
        Shader shader;
        // Type 1 gives a linear gradient from start to end; any other value gives a radial
        // gradient.
        if (gradientType == 1) {
            shader = new LinearGradient(start.x, start.y, end.x, end.y, stops.colors, stops.positions, Shader.TileMode.CLAMP);
        } else {
            // The radius is the distance from start to end: start (0,0) and end (3,4) give 5. A
            // zero radius becomes 0.001 because RadialGradient rejects a radius of zero or less.
            float radius = (float) Math.hypot(end.x - start.x, end.y - start.y);
            shader = new RadialGradient(start.x, start.y, radius <= 0 ? 0.001f : radius, stops.colors, stops.positions,
                    Shader.TileMode.CLAMP);
        }
        // The points are in layer coordinates while the path was transformed by parentMatrix, so
        // the shader gets the same matrix to line up with it.
        shader.setLocalMatrix(parentMatrix);
        paint.setShader(shader);
        // For example, parentAlpha 255 and opacity 50 give 255 / 255 * 50 / 100 * 255 = 127.5, cut
        // to 127; the clamp keeps out-of-range percentages within 0..255.
        int alpha = (int) (parentAlpha / 255f * opacity.getCurrentValue() / 100f * 255);
        paint.setAlpha(Math.max(0, Math.min(255, alpha)));
        canvas.drawPath(path, paint);
    }

    @Override
    public void getBounds(RectF outBounds, Matrix parentMatrix) {
        path.reset();
        for (int i = 0; i < contents.size(); i++) {
            path.addPath(contents.get(i).getPath(), parentMatrix);
        }
        // The bounds are in parent coordinates, since the paths were added with parentMatrix.
        path.computeBounds(outBounds, false);
    }

    /**
     * Takes the paths listed before it in its group.
     */
    @Override
    public void mergeWith(List<Mergeable> contentsBefore, List<Mergeable> contentsAfter) {
        // Only PathContent entries are kept and other mergeables are ignored; repeated calls
        // append to contents.
        for (int i = 0; i < contentsAfter.size(); i++) {
            if (contentsAfter.get(i) instanceof PathContent) {
                contents.add((PathContent) contentsAfter.get(i));
            }
        }
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        // Key-path matching is delegated to MathUtils, with this content as the candidate.
        MathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public <T> void addValueCallback(T property, DataSlot<T> callback) {
        // Only opacity accepts a value callback; other properties are ignored.
        if (property == LottieProperty.OPACITY) {
            opacity.setValueCallback(callback);
        }
    }
}
