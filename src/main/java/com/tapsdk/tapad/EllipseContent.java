/*
 * Draws an animated ellipse as a cached Path built from four cubic Bézier curves. The field named
 * position, created from ellipse.getCornerRadius(), supplies the width and height. The field named
 * size, created from ellipse.getPosition(), supplies the centre offset. Both animations are
 * registered with the layer and report changes to onValueChanged, which marks the path stale and
 * invalidates the drawable. getPath rebuilds the path only when it is stale, and then applies any
 * trim path that mergeWith has attached.
 */
package com.tapsdk.tapad;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public final class EllipseContent implements PathContent, BaseKeyframeAnimation.AnimationListener, CompositeListener {
    /**
     * The same Path object is returned on every call and rewritten in place whenever it is
     * rebuilt.
     */
    public final Path path = new Path();

    public final String name;
    public final AnimatedDrawable lottieDrawable;
    public final PointAnimation position;
    public final BaseKeyframeAnimation<?, PointF> size;
    public final RectangleShapeData shapeData;

    /**
     * Starts false, so the first getPath call builds the path.
     */
    public boolean pathValid;
    /**
     * Null until mergeWith finds a TransformKeyframes of type 1.
     */
    public TransformKeyframes trimPath;

    /**
     * @param layerSource     AnimatedDrawable
     * @param layer           BaseLayer
     * @param ellipse         椭圆
     */
    public EllipseContent(AnimatedDrawable layerSource, BaseLayer layer, RectangleShapeData ellipse) {
        name = ellipse.getName();
        lottieDrawable = layerSource;

        BaseKeyframeAnimation<PointF, PointF> position = ellipse.getCornerRadius().createAnimation();
        // The cast throws ClassCastException if createAnimation returns something other than a
        // PointAnimation.
        this.position = (PointAnimation) position;
        this.size = ellipse.getPosition().createAnimation();
        this.shapeData = ellipse;

        layer.addAnimation(position);
        layer.addAnimation(this.size);
        position.addUpdateListener(this);
        this.size.addUpdateListener(this);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void onValueChanged() {
        // Clearing the flag makes the next getPath rebuild from the current animation values.
        pathValid = false;
        lottieDrawable.invalidateSelf();
    }

    @Override
    public Path getPath() {
        if (pathValid) {
            return path;
        }

        path.reset();

        // The value is the full width and height. For example, 100x60 gives halfWidth 50 and
        // halfHeight 30, so cp = 27.614 and cornerRadius = 16.568.
        PointF sizeValue = (PointF) position.getCurrentValue();
        float halfWidth = sizeValue.x / 2f;
        float halfHeight = sizeValue.y / 2f;
        // 0.55228 为三次贝塞尔曲线逼近四分之一椭圆的控制点系数
        float cp = halfWidth * 0.55228f;
        float cornerRadius = halfHeight * 0.55228f;
        path.reset();
        // Both branches start at the top point (0, -halfHeight). When hidden is true the curve
        // goes left, bottom, right; otherwise it goes right, bottom, left. This reverses the path
        // direction.
        if (shapeData.hidden) {
            path.moveTo(0, -halfHeight);
            path.cubicTo(0 - cp, -halfHeight, -halfWidth, 0 - cornerRadius, -halfWidth, 0);
            path.cubicTo(-halfWidth, 0 + cornerRadius, 0 - cp, halfHeight, 0, halfHeight);
            path.cubicTo(0 + cp, halfHeight, halfWidth, 0 + cornerRadius, halfWidth, 0);
            path.cubicTo(halfWidth, 0 - cornerRadius, 0 + cp, -halfHeight, 0, -halfHeight);
        } else {
            path.moveTo(0, -halfHeight);
            path.cubicTo(0 + cp, -halfHeight, halfWidth, 0 - cornerRadius, halfWidth, 0);
            path.cubicTo(halfWidth, 0 + cornerRadius, 0 + cp, halfHeight, 0, halfHeight);
            path.cubicTo(0 - cp, halfHeight, -halfWidth, 0 + cornerRadius, -halfWidth, 0);
            path.cubicTo(-halfWidth, 0 - cornerRadius, 0 - cp, -halfHeight, 0, -halfHeight);
        }

        // The ellipse is built around the origin and then moved; a value of (200, 150) centres it
        // at (200, 150).
        PointF pos = size.getCurrentValue();
        path.offset(pos.x, pos.y);

        path.close();

        // The trim is applied after the offset and close, so it works on the final positioned
        // outline.
        MaskUtils.applyTrimPath(path, trimPath);

        pathValid = true;
        return path;
    }

    @Override
    public void resolveKeyPath(KeyPath keyPath, int depth, ArrayList<KeyPath> accumulator, KeyPath currentPartialKeyPath) {
        MathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    @Override
    public <T> void addValueCallback(T property, DataSlot<T> callback) {
        BaseKeyframeAnimation animation = null;

        // ELLIPSE_SIZE routes to the width/height animation and POSITION routes to the offset
        // animation. Any other property is ignored.
        if (property == LottieProperty.ELLIPSE_SIZE) {
            animation = this.position;
        } else if (property == LottieProperty.POSITION) {
            animation = this.size;
        }
        if (animation != null) {
            animation.setValueCallback(callback);
        }
    }

    @Override
    public void mergeWith(List<Mergeable> contentOne, List<Mergeable> contentTwo) {
        // Only contentOne is scanned. Each type-1 TransformKeyframes replaces trimPath, so the
        // last one wins, and this object is added to the listeners of every match.
        for (int i = 0; i < contentOne.size(); i++) {
            Mergeable content = contentOne.get(i);
            if (content instanceof TransformKeyframes) {
                TransformKeyframes t = (TransformKeyframes) content;
                if (t.type == 1) {
                    trimPath = t;
                    t.listeners.add(this);
                }
            }
        }
    }
}
