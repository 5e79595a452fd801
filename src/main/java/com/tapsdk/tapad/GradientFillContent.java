/*
 * Strokes a path with a linear or radial gradient whose start point, end point and color stops are
 * keyframe animations. The constructor creates the three animations, registers this object as
 * their update listener and adds them to the layer so they advance with it. On each draw, the
 * stroke bounds are computed first. A shader is then taken from a cache keyed by the animations'
 * progress, or built from the current values and cached. It is set on the inherited paint before
 * the parent class strokes.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.util.LongSparseArray;

public final class GradientFillContent extends StrokeContent {
    public final String name;
    /**
     * Both caches map the int from computeCacheKey to a built shader; only the cache matching
     * gradientType is used.
     */
    public final LongSparseArray<LinearGradient> linearCache = new LongSparseArray<>();
    public final LongSparseArray<RadialGradient> radialCache = new LongSparseArray<>();
    public final RectF bounds = new RectF();
    public final PointAnimation startPoint;
    public final PointAnimation endPoint;
    public final ColorStopsAnimation colorStops;
    public final int gradientType;
    /**
     * Multiplier that turns a 0..1 progress into a small integer bucket for the cache key.
     */
    public final int cacheScale;

    public GradientFillContent(AnimatedDrawable animatedDrawable, BaseLayer layer, GradientStrokeData data) {
        super(animatedDrawable, layer, LineCapConverter.convert(data.getLineCap()), LineJoinConverter.convert(data.getLineJoin()), data.getMiterLimit(), data.getOpacity(), data.getWidth(), data.getDashPattern(), data.getDashOffset());
        this.name = data.getName();
        this.gradientType = data.getGradientType();
        // The duration in seconds divided by 32, truncated. For example, 96 s gives 3 and 64 s
        // gives 2. Any duration under 32 s gives 0, which makes every progress round to 0 and the
        // key stay 17.
        this.cacheScale = (int) (animatedDrawable.getComposition().getDurationSeconds() / 32.0f);
        BaseKeyframeAnimation<ColorStops, ColorStops> colorStopsAnimation = data.getColorStops().createAnimation();
        this.colorStops = (ColorStopsAnimation) colorStopsAnimation;
        colorStopsAnimation.addUpdateListener(this);
        layer.addAnimation(this.colorStops);
        BaseKeyframeAnimation<PointF, PointF> pointAnimation = data.getStartPoint().createAnimation();
        this.startPoint = (PointAnimation) pointAnimation;
        pointAnimation.addUpdateListener(this);
        layer.addAnimation(this.startPoint);
        BaseKeyframeAnimation<PointF, PointF> pointAnimation2 = data.getEndPoint().createAnimation();
        this.endPoint = (PointAnimation) pointAnimation2;
        pointAnimation2.addUpdateListener(this);
        layer.addAnimation(this.endPoint);
    }

    @Override
    public final String getName() {
        return this.name;
    }

    @Override
    public final void draw(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        // Bounds must be filled before the shader is chosen, because the gradient coordinates are
        // offsets from the bounds' center.
        getBounds(this.bounds, parentMatrix);
        // Type 1 selects linear; any other value falls through to radial.
        Shader shader = this.gradientType == 1 ? getLinearGradient() : getRadialGradient();
        this.paint.setShader(shader);
        super.draw(canvas, parentMatrix, parentAlpha);
    }

    private LinearGradient getLinearGradient() {
        int gradientHash = computeCacheKey();
        LinearGradient linearGradient = this.linearCache.get(gradientHash);
        if (linearGradient != null) {
            return linearGradient;
        }
        PointF startPoint = this.startPoint.getCurrentValue();
        PointF endPoint = this.endPoint.getCurrentValue();
        ColorStops value = this.colorStops.getCurrentValue();
        int[] colorValues = value.colors;
        float[] colorPositions = value.positions;
        // Each endpoint is the bounds' center plus the animated point, truncated to int. For
        // example, bounds left 0 and width 100 give a center x of 50, so a start point x of 10
        // maps to 60.
        LinearGradient linearGradient2 = new LinearGradient((int) (this.bounds.left + (this.bounds.width() / 2.0f) + startPoint.x), (int) (this.bounds.top + (this.bounds.height() / 2.0f) + startPoint.y), (int) (this.bounds.left + (this.bounds.width() / 2.0f) + endPoint.x), (int) (this.bounds.top + (this.bounds.height() / 2.0f) + endPoint.y), colorValues, colorPositions, Shader.TileMode.CLAMP);
        this.linearCache.put(gradientHash, linearGradient2);
        return linearGradient2;
    }

    private RadialGradient getRadialGradient() {
        int gradientHash = computeCacheKey();
        RadialGradient radialGradient = this.radialCache.get(gradientHash);
        if (radialGradient != null) {
            return radialGradient;
        }
        PointF startPoint = this.startPoint.getCurrentValue();
        PointF endPoint = this.endPoint.getCurrentValue();
        ColorStops value = this.colorStops.getCurrentValue();
        int[] colorValues = value.colors;
        float[] colorPositions = value.positions;
        int x0 = (int) (this.bounds.left + (this.bounds.width() / 2.0f) + startPoint.x);
        int y0 = (int) (this.bounds.top + (this.bounds.height() / 2.0f) + startPoint.y);
        int x1 = (int) (this.bounds.left + (this.bounds.width() / 2.0f) + endPoint.x);
        int y1 = (int) (this.bounds.top + (this.bounds.height() / 2.0f) + endPoint.y);
        // The circle is centered on the start point, and its radius is the distance to the end
        // point. With a start of (60,50) and an end of (90,50), the radius is 30.
        float radius = (float) Math.hypot(x1 - x0, y1 - y0);
        RadialGradient radialGradient2 = new RadialGradient(x0, y0, radius, colorValues, colorPositions, Shader.TileMode.CLAMP);
        this.radialCache.put(gradientHash, radialGradient2);
        return radialGradient2;
    }

    /**
     * Each of the three progress values is scaled by cacheScale and rounded, then folded in with
     * the usual 17/31 hash pattern. A factor that rounds to 0 is skipped so it does not zero the
     * whole key. For example, with cacheScale 2 and progress values 0.5, 1.0 and 0.0, the buckets
     * are 1, 2 and 0. The key is then 17*31*1 = 527, then 527*31*2 = 32674, and the zero color
     * bucket leaves it unchanged.
     */
    public final int computeCacheKey() {
        int startPointProgress = Math.round(this.startPoint.progress * this.cacheScale);
        int endPointProgress = Math.round(this.endPoint.progress * this.cacheScale);
        int colorStopsProgress = Math.round(this.colorStops.progress * this.cacheScale);
        int hashCode = 17;
        if (startPointProgress != 0) {
            hashCode = 17 * 31 * startPointProgress;
        }
        if (endPointProgress != 0) {
            hashCode = hashCode * 31 * endPointProgress;
        }
        if (colorStopsProgress != 0) {
            return hashCode * 31 * colorStopsProgress;
        }
        return hashCode;
    }
}
