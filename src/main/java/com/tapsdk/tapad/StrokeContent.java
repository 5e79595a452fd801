/*
 * Strokes shape paths for an animated drawable. The constructor sets up a stroke Paint and creates
 * opacity, width, dash-pattern and optional dash-offset animations, registers them with the layer
 * and listens to them so any change invalidates the drawable. mergeWith splits the following
 * contents into PathGroups, each bound to a type-2 TransformKeyframes entry that acts as its trim.
 * draw applies alpha, scaled width, dash effect and color filter to the paint, then strokes each
 * group either whole or trimmed to its animated start and end lengths. getBounds unions all the
 * paths and pads them by half the stroke width.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public abstract class StrokeContent implements BaseKeyframeAnimation.AnimationListener, CompositeListener, DrawingContent {
    public final AnimatedDrawable lottieDrawable;
    public final BaseLayer layer;

    public final PathMeasure pm = new PathMeasure();
    public final Path path = new Path();
    public final Path trimPathPath = new Path();
    public final RectF rect = new RectF();

    /**
     * Flag 1 is Paint.ANTI_ALIAS_FLAG.
     */
    public final Paint paint = new Paint(1);

    public final IntegerKeyframeAnimation opacityAnimation;
    public final FloatKeyframeAnimation widthAnimation;
    public final FloatKeyframeAnimation dashOffset;
    public final ArrayList<BaseKeyframeAnimation> dashPatternAnimations;
    /**
     * Scratch array with one slot per dash animation, refilled on every draw.
     */
    public final float[] dashPatternValues;

    /**
     * Filled by mergeWith and walked in order by draw.
     */
    public final ArrayList<PathGroup> pathGroups = new ArrayList<>();

    /**
     * Null until a color-filter callback is set; reset to null when that callback is removed.
     */
    public ColorFilterAnimation colorFilterAnimation;

    public static final class PathGroup {
        public final ArrayList<PathContent> paths;
        public final TransformKeyframes trimPath;

        public PathGroup() {
            throw null;
        }

        public PathGroup(TransformKeyframes trimPath) {
            this.paths = new ArrayList<>();
            this.trimPath = trimPath;
        }
    }

    public StrokeContent(AnimatedDrawable lottieDrawable,
                         BaseLayer layer,
                         Paint.Cap cap,
                         Paint.Join join,
                         float miterLimit,
                         IntegerPageSourceFactory opacityAnimation,
                         FloatKeyframes width,
                         List<FloatKeyframes> dashPattern,
                         FloatKeyframes offset) {
        this.lottieDrawable = lottieDrawable;
        this.layer = layer;

        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeCap(cap);
        this.paint.setStrokeJoin(join);
        this.paint.setStrokeMiter(miterLimit);

        this.opacityAnimation = (IntegerKeyframeAnimation)opacityAnimation.createAnimation();
        this.widthAnimation = (FloatKeyframeAnimation)width.createAnimation();
        // The dash offset is optional, but dashPattern must be non-null; an empty list means no
        // dashing.
        if (offset == null) {
            dashOffset = null;
        } else {
            dashOffset = (FloatKeyframeAnimation)offset.createAnimation();
        }
        dashPatternAnimations = new ArrayList<BaseKeyframeAnimation>(dashPattern.size());
        dashPatternValues = new float[dashPattern.size()];
        for (int i = 0; i < dashPattern.size(); i++) {
            dashPatternAnimations.add(dashPattern.get(i).createAnimation());
        }

        layer.addAnimation(this.opacityAnimation);
        layer.addAnimation(this.widthAnimation);
        for (int i = 0; i < dashPatternAnimations.size(); i++) {
            layer.addAnimation(dashPatternAnimations.get(i));
        }
        if (dashOffset != null) {
            layer.addAnimation(dashOffset);
        }

        // Every animation reports to this object, so any value change reaches onValueChanged and
        // invalidates the drawable.
        this.opacityAnimation.addUpdateListener(this);
        this.widthAnimation.addUpdateListener(this);
        for (int i = 0; i < dashPattern.size(); i++) {
            dashPatternAnimations.get(i).addUpdateListener(this);
        }
        if (dashOffset != null) {
            dashOffset.addUpdateListener(this);
        }
    }


    @Override
    public final void onValueChanged() {
        lottieDrawable.invalidateSelf();
    }

    @Override
    public <T> void addValueCallback(T property, DataSlot<T> callback) {
        BaseKeyframeAnimation animation;
        // Properties are matched by identity. Only opacity, stroke width and color filter are
        // handled, and any other property is ignored; a null color-filter callback removes the
        // filter from the paint at once.
        if (property == LottieProperty.OPACITY) {
            animation = opacityAnimation;
        } else if (property == LottieProperty.STROKE_WIDTH) {
            animation = widthAnimation;
        } else {
            if (property == LottieProperty.COLOR_FILTER) {
                if (callback == null) {
                    colorFilterAnimation = null;
                    paint.setColorFilter(null);
                    return;
                }
                colorFilterAnimation = new ColorFilterAnimation<>(callback);
                colorFilterAnimation.listeners.add(this);
                layer.animations.add(colorFilterAnimation);
            }
            return;
        }
        animation.setValueCallback(callback);
    }

    @Override
    public void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // Combines the parent alpha with the opacity percentage: parentAlpha 255 with opacity 50
        // gives 0.5 * 255 = 127.5, truncated to 127. The clamp keeps the result within 0 to 255.
        int alphaMod = (int) ((parentAlpha / 255f * (Integer) opacityAnimation.getCurrentValue() / 100f) * 255);
        paint.setAlpha(Math.max(0, Math.min(255, alphaMod)));
        float scale = MaskUtils.getScale(parentMatrix);
        // The width is scaled by the matrix scale, for example 2 at scale 1.5 gives 3.
        paint.setStrokeWidth(((Float) widthAnimation.getCurrentValue()) * scale);
        if (paint.getStrokeWidth() <= 0) {
            // Android draws a hairline stroke for 0, After Effects doesn't.
            DrawTracer.endSection();
            return;
        }
        // Runs only after the zero-width check, so an invisible stroke never builds a dash effect.
        applyDashPatternIfNeeded(parentMatrix);

        DrawTracer.endSection();
        // Without a color-filter animation the paint keeps its previous filter.
        if (colorFilterAnimation != null) {
            paint.setColorFilter((ColorFilter) colorFilterAnimation.getCurrentValue());
        }

        for (int i = 0; i < pathGroups.size(); i++) {
            PathGroup pathGroup = pathGroups.get(i);
            TransformKeyframes trimPath = pathGroup.trimPath;

            if (pathGroup.trimPath != null) {
             // Draw each trimmed path separately
                path.reset();
                // mergeWith added the paths while walking contentsAfter from the end, so walking
                // backwards here restores their original order.
                for (int j = pathGroup.paths.size() - 1; j >= 0; j--) {
                    path.addPath(pathGroup.paths.get(j).getPath(), parentMatrix);
                }
                pm.setPath(path, false);
                // getLength covers only the first contour; the loop adds every further contour of
                // the combined path.
                float totalLength = pm.getLength();
                while (pm.nextContour()) {
                    totalLength += pm.getLength();
                }
                // Start and end are percentages of the total length and the offset is a fraction
                // of 360. With total 200, start 25, end 75 and offset 90, offset = 50, startLength
                // = 100 and endLength = 200.
                float offset = ((Float) trimPath.thirdValueAnimation.getCurrentValue() * totalLength) / 360f;
                float startLength = ((Float) trimPath.firstValueAnimation.getCurrentValue() * totalLength) / 100f + offset;
                float endLength = ((Float) trimPath.secondValueAnimation.getCurrentValue() * totalLength) / 100f + offset;
                float currentLength = 0;
                for (int j = pathGroup.paths.size() - 1; j >= 0; j--) {
                    trimPathPath.set(pathGroup.paths.get(j).getPath());
                    trimPathPath.transform(parentMatrix);
                    pm.setPath(trimPathPath, false);
                    float length = pm.getLength();
                    // This handles an end past the total, where the overflow wraps to the
                    // beginning. With total 200, two paths of 100 each, startLength 150 and
                    // endLength 250, the first path takes this branch and draws 0 to 0.5. The
                    // second falls to the partial branch and draws 0.5 to 1.
                    if (endLength > totalLength && endLength - totalLength < currentLength + length &&
                            currentLength < endLength - totalLength) {
                        // Draw "multiple" segments.
                        float startValue = startLength > totalLength ? (startLength - totalLength) / length : 0;
                        float endValue = Math.min((endLength - totalLength) / length, 1f);
                        MaskUtils.trimPath(trimPathPath, startValue, endValue, 0);
                        canvas.drawPath(trimPathPath, this.paint);
                    } else if (currentLength + length < startLength || currentLength > endLength) {
                        // Don't show any segment.
                    } else if (currentLength + length <= endLength && startLength < currentLength) {
                        // Draw a full segment.
                        canvas.drawPath(trimPathPath, this.paint);
                    } else {
                        // Draw a partial segment.
                        float startValue = startLength < currentLength ? 0 : (startLength - currentLength) / length;
                        float endValue = endLength > currentLength + length ? 1 :
                                (endLength - currentLength) / length;
                        MaskUtils.trimPath(trimPathPath, startValue, endValue, 0);
                        canvas.drawPath(trimPathPath, this.paint);
                    }
                    // Advances even for paths that draw nothing, so later paths are measured from
                    // the right place.
                    currentLength += length;
                }
                DrawTracer.endSection();
            } else {
                // Without a trim, all paths are combined and stroked with a single drawPath.
                path.reset();
                for (int j = pathGroup.paths.size() - 1; j >= 0; j--) {
                    path.addPath(pathGroup.paths.get(j).getPath(), parentMatrix);
                }
                DrawTracer.endSection();
                canvas.drawPath(path, this.paint);
                DrawTracer.endSection();
            }
        }
        DrawTracer.endSection();
    }

    @Override
    public final void getBounds(RectF outBounds, Matrix parentMatrix) {
        // Paths are added in forward order here, which does not change the bounds.
        path.reset();
        for (int i = 0; i < pathGroups.size(); i++) {
            PathGroup pathGroup = pathGroups.get(i);
            for (int j = 0; j < pathGroup.paths.size(); j++) {
                path.addPath(pathGroup.paths.get(j).getPath(), parentMatrix);
            }
        }
        path.computeBounds(rect, false);

        float width = (Float) widthAnimation.getCurrentValue();
        // Pads by half of the unscaled animated width; parentMatrix affects only the path, not
        // this padding.
        rect.set(rect.left - width / 2, rect.top - width / 2, rect.right + width / 2, rect.bottom + width / 2);
        outBounds.set(rect);
        // Add padding to account for rounding errors.
        outBounds.set(outBounds.left - 1, outBounds.top - 1, outBounds.right + 1, outBounds.bottom + 1);
        DrawTracer.endSection();
    }

    @Override
    public final void mergeWith(List<Mergeable> contentsBefore, List<Mergeable> contentsAfter) {
        // The loop runs from the end to index 0 and overwrites on each match, so the type-2 entry
        // with the lowest index in contentsBefore wins. It becomes the default trim for paths that
        // no later type-2 entry claims.
        TransformKeyframes trimPathAfter = null;
        for (int i = contentsBefore.size() - 1; i >= 0; i--) {
            Mergeable content = contentsBefore.get(i);
            if (content instanceof TransformKeyframes &&
                    ((TransformKeyframes) content).type == 2) {
                trimPathAfter = (TransformKeyframes) content;
            }
        }
        if (trimPathAfter != null) {
            trimPathAfter.listeners.add(this);
        }

        PathGroup currentPathGroup = null;
        // Walking from the end, each type-2 entry closes the open group and opens a new one; paths
        // seen before any such entry go into a group with trimPathAfter, which may be null. With
        // contentsAfter [P1, T, P2], the result is {trimPathAfter: P2} followed by {T: P1}.
        for (int i = contentsAfter.size() - 1; i >= 0; i--) {
            Mergeable content = contentsAfter.get(i);
            if (content instanceof TransformKeyframes &&
                    ((TransformKeyframes) content).type == 2) {
                if (currentPathGroup != null) {
                    pathGroups.add(currentPathGroup);
                }
                currentPathGroup = new PathGroup((TransformKeyframes) content);
                ((TransformKeyframes) content).listeners.add(this);
            } else if (content instanceof PathContent) {
                if (currentPathGroup == null) {
                    currentPathGroup = new PathGroup(trimPathAfter);
                }
                currentPathGroup.paths.add((PathContent) content);
            }
        }
        // Adds the last open group, which the loop itself never adds.
        if (currentPathGroup != null) {
            pathGroups.add(currentPathGroup);
        }
    }

    @Override
    public final void resolveKeyPath(KeyPath keyPath, int depth, ArrayList accumulator, KeyPath currentPartialKeyPath) {
        MathUtils.resolveKeyPath(keyPath, depth, accumulator, currentPartialKeyPath, this);
    }

    private void applyDashPatternIfNeeded(Matrix parentMatrix) {
        // With no dash animations the paint's path effect is left untouched.
        if (dashPatternAnimations.isEmpty()) {
            return;
        }

        float scale = MaskUtils.getScale(parentMatrix);

        for (int i = 0; i < dashPatternAnimations.size(); i++) {
            dashPatternValues[i] = (Float) dashPatternAnimations.get(i).getCurrentValue();
            // If the value of the dash pattern or gap is too small, the number of individual sections
            // approaches infinity as the value approaches 0.
            // To mitigate this, we essentially put a minimum value on the dash pattern size of 1px
            // and a minimum gap size of 0.1;
            if (i % 2 == 0) {
                if (dashPatternValues[i] < 1f) {
                    dashPatternValues[i] = 1f;
                }
            } else {
                if (dashPatternValues[i] < 0.1f) {
                    dashPatternValues[i] = 0.1f;
                }
            }
            // Scaling comes after the minimum is applied, so a dash of 0.5 at scale 2 becomes 1,
            // then 2.
            dashPatternValues[i] *= scale;
        }

        float offsetValue = dashOffset == null ? 0f : (Float) dashOffset.getCurrentValue() * scale;
        // A new DashPathEffect is built on every draw, using the current dash values and offset.
        PathEffect pathEffect = new DashPathEffect(dashPatternValues, offsetValue);
        this.paint.setPathEffect(pathEffect);
    }

}
