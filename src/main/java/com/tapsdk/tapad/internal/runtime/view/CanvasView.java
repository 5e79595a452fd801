/*
 * Draws a list of simple shapes whose arc angles can follow named numbers animated over time.
 * animateValue runs a ValueAnimator that writes into values and invalidates the view. onDraw then
 * reads those numbers through resolve and paints every shape into an offscreen layer. Positions
 * and sizes pass through resolveFraction, so numbers in [0,1] scale with the view and others are
 * pixels. The clear-mode paints erase pixels inside that layer, and animators are cancelled and
 * dropped when the view leaves its window.
 */
package com.tapsdk.tapad.internal.runtime.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.BaseInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * CanvasView — lightweight view that paints a list of shapes directly in onDraw.
 * Arc angles can be bound to animated runtime variables via {@link Value}.
 */
public class CanvasView extends View {

    // ── shape type constants ──
    static final int RECT      = 1;
    /**
     * Codes are matched only in onDraw's switch; a shape with any other code gets its position
     * resolved but paints nothing.
     */
    static final int CLEAR_CIRCLE = 2;
    static final int FILL_CIRCLE = 3;
    static final int STROKE_CIRCLE = 7;
    static final int FILL_ARC  = 5;
    static final int STROKE_ARC = 4;
    static final int CLEAR_ARC = 10;
    static final int TRIANGLE  = 8;
    static final int ERASE_RECT = 9;
    static final int STROKE_RECT = 6;

    // ── Value: number or variable reference ────────────────────────
    public static final class Value {
        /**
         * constant is used only when variable is null, and scale and offset apply only to variable
         * lookups. Example: a variable at 0.5 with scale 360 and offset 0 resolves to 180.
         */
        public float constant;
        public String variable;
        public float scale = 1f;
        public float offset = 0f;
    }

    // ── shape data model ──────────────────────────────────────────
    public static final class Shape {
        public final int type;
        /**
         * extentX/extentY are width and height for rectangles but the second vertex for TRIANGLE.
         * strokeWidth is raw pixels for STROKE_RECT and STROKE_CIRCLE, but for STROKE_ARC and
         * CLEAR_ARC it is resolved against the shorter view side.
         */
        public final float x, y, radius, extentX, extentY, strokeWidth;
        public final int color;
        /**
         * Only the arc branches read these; left null they resolve to 0, which gives a zero sweep.
         */
        public Value startAngle, sweepAngle;
        public float thirdX, thirdY; // TRIANGLE: third vertex

        /**
         * Angles and the third vertex are not constructor arguments and must be assigned
         * afterwards; thirdX/thirdY otherwise stay 0.
         */
        public Shape(int type, float x, float y, float r, float w, float h, int color, float sw) {
            this.type = type;
            this.x = x; this.y = y; this.radius = r;
            this.extentX = w; this.extentY = h;
            this.color = color;
            this.strokeWidth = sw;
        }
    }

    // ── animation state ───────────────────────────────────────────
    public final ArrayList<Shape> shapes = new ArrayList<>();
    /**
     * values keeps the latest number per variable and survives detach, so a reattached view
     * redraws the last values.
     */
    public final HashMap<String, Float> values = new HashMap<>();
    /**
     * One animator per variable name; finished ones stay here until replaced or the view detaches.
     */
    public final HashMap<String, ValueAnimator> animators = new HashMap<>();

    // ── paints ────────────────────────────────────────────────────
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint clearStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // for CLEAR_ARC stroke arc
    /**
     * Reused on every draw so onDraw allocates nothing per shape.
     */
    public final RectF bounds = new RectF();
    public final Path path = new Path();

    /**
     * Each constructor configures the paints, so styles and clear modes are in place before the
     * first draw.
     */
    public CanvasView(Context context) { super(context); initPaints(); }
    public CanvasView(Context context, AttributeSet attrs) { super(context, attrs); initPaints(); }
    public CanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); initPaints();
    }

    // ── animation ─────────────────────────────────────────────────
    // Animates a named variable from its current value (0 if unset) to the target.
    public final void animateValue(String name, float target, int durationMs, String easing) {
        // Cancelling first stops the old animator writing to the same name; the new one starts
        // from the last value written, so the number continues without a jump.
        ValueAnimator running = animators.get(name);
        if (running != null) running.cancel();
        Float current = values.get(name);
        float from = current != null ? current : 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(from, target);
        // ValueAnimator throws on a negative duration.
        animator.setDuration(durationMs);
        if (easing == null) easing = "linear";
        BaseInterpolator interpolator;
        // Unknown names fall back to linear, as null does.
        switch (easing) {
            case "ease_in":
                interpolator = new AccelerateInterpolator();
                break;
            case "ease_out":
                interpolator = new DecelerateInterpolator();
                break;
            case "ease_in_out":
                interpolator = new AccelerateDecelerateInterpolator();
                break;
            default:
                interpolator = new LinearInterpolator();
                break;
        }
        animator.setInterpolator(interpolator);
        // Each frame stores the value and invalidates, which schedules onDraw.
        animator.addUpdateListener(anim -> {
            values.put(name, (Float) anim.getAnimatedValue());
            invalidate();
        });
        animators.put(name, animator);
        animator.start();
    }

    // ── value resolution ──────────────────────────────────────────
    public final float resolve(Value v) {
        // A variable with no stored value counts as 0 before scale and offset, so scale 360 with
        // offset 90 gives 90.
        if (v == null) return 0f;
        if (v.variable != null) {
            Float stored = values.get(v.variable);
            return (stored != null ? stored : 0f) * v.scale + v.offset;
        }
        return v.constant;
    }

    // ── fractional coordinate resolution ──────────────────────────
    // Values in [0,1] are treated as fractions of the given axis size;
    // anything else is an absolute pixel value.
    public static float resolveFraction(float raw, int sizeAxis) {
        // Both ends are inclusive: 0.25 on a 400-pixel axis gives 100 and 1 gives 400, while 1.5
        // stays 1.5 pixels and -0.2 stays -0.2.
        return (raw >= 0f && raw <= 1f) ? raw * sizeAxis : raw;
    }

    // ── onDraw ────────────────────────────────────────────────────
    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth(), h = getHeight();
        // Nothing is drawn before layout gives the view a size, or when there are no shapes.
        if (w == 0 || h == 0 || shapes.isEmpty()) return;

        // Clear-mode shapes erase only pixels in this offscreen layer; restoreToCount composites
        // it back, and erased areas show whatever lies beneath.
        int layer = canvas.saveLayer(0, 0, w, h, null);

        for (Shape s : shapes) {
            // x and y scale against width and height separately, so (0.5, 0.5) is the center.
            float cx = resolveFraction(s.x, w), cy = resolveFraction(s.y, h);
            switch (s.type) {
                case RECT:
                    fillPaint.setColor(s.color);
                    float rw = resolveFraction(s.extentX, w), rh = resolveFraction(s.extentY, h);
                    canvas.drawRect(cx, cy, cx + rw, cy + rh, fillPaint);
                    break;
                case STROKE_RECT:
                    strokePaint.setColor(s.color);
                    strokePaint.setStrokeWidth(s.strokeWidth);
                    float srw = resolveFraction(s.extentX, w), srh = resolveFraction(s.extentY, h);
                    canvas.drawRect(cx, cy, cx + srw, cy + srh, strokePaint);
                    break;
                case CLEAR_CIRCLE:
                    // Radii scale against the shorter side: 0.5 on a 300x200 view gives 100.
                    float cr = resolveFraction(s.radius, Math.min(w, h));
                    canvas.drawCircle(cx, cy, cr, clearPaint);
                    break;
                case FILL_CIRCLE:
                    fillPaint.setColor(s.color);
                    float fcr = resolveFraction(s.radius, Math.min(w, h));
                    canvas.drawCircle(cx, cy, fcr, fillPaint);
                    break;
                case STROKE_CIRCLE:
                    strokePaint.setColor(s.color);
                    strokePaint.setStrokeWidth(s.strokeWidth);
                    float scr = resolveFraction(s.radius, Math.min(w, h));
                    canvas.drawCircle(cx, cy, scr, strokePaint);
                    break;
                case STROKE_ARC:
                    strokePaint.setColor(s.color);
                    float sar = resolveFraction(s.strokeWidth, Math.min(w, h));
                    strokePaint.setStrokeWidth(sar);
                    float sarr = resolveFraction(s.radius, Math.min(w, h));
                    bounds.set(cx - sarr, cy - sarr, cx + sarr, cy + sarr);
                    float ssa = resolve(s.startAngle), ssw = resolve(s.sweepAngle);
                    // Subtracting 90 puts angle 0 at the top, while FILL_ARC and CLEAR_ARC pass
                    // angles straight through, so their 0 lies at the right.
                    canvas.drawArc(bounds, ssa - 90, ssw, false, strokePaint);
                    break;
                case FILL_ARC:
                    fillPaint.setColor(s.color);
                    float fslarr = resolveFraction(s.radius, Math.min(w, h));
                    bounds.set(cx - fslarr, cy - fslarr, cx + fslarr, cy + fslarr);
                    float fasa = resolve(s.startAngle), fasw = resolve(s.sweepAngle);
                    // useCenter true draws a pie wedge instead of a bare arc.
                    canvas.drawArc(bounds, fasa, fasw, true, fillPaint);
                    break;
                case TRIANGLE:
                    fillPaint.setColor(s.color);
                    // The second vertex comes from extentX/extentY as absolute coordinates, not as
                    // offsets from x and y.
                    float tex = resolveFraction(s.extentX, w), tey = resolveFraction(s.extentY, h);
                    float tx = resolveFraction(s.thirdX, w), ty = resolveFraction(s.thirdY, h);
                    path.reset();
                    path.moveTo(cx, cy);
                    path.lineTo(tex, tey);
                    path.lineTo(tx, ty);
                    path.close();
                    canvas.drawPath(path, fillPaint);
                    break;
                case ERASE_RECT:
                    float eraseRw = resolveFraction(s.extentX, w), eraseRh = resolveFraction(s.extentY, h);
                    // clearPaint ignores s.color and makes the rectangle's area transparent.
                    canvas.drawRect(cx, cy, cx + eraseRw, cy + eraseRh, clearPaint);
                    break;
                case CLEAR_ARC:
                    // Here the stroke width resolves against the shorter side, unlike STROKE_RECT
                    // and STROKE_CIRCLE, which use raw pixels.
                    float ccr = resolveFraction(s.strokeWidth, Math.min(w, h));
                    clearStrokePaint.setStrokeWidth(ccr);
                    float ccar = resolveFraction(s.radius, Math.min(w, h));
                    bounds.set(cx - ccar, cy - ccar, cx + ccar, cy + ccar);
                    float csa = resolve(s.startAngle), csw = resolve(s.sweepAngle);
                    canvas.drawArc(bounds, csa, csw, false, clearStrokePaint);
                    break;
            }
        }

        canvas.restoreToCount(layer);
    }

    // ── init paints ───────────────────────────────────────────────
    public final void initPaints() {
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStyle(Paint.Style.STROKE);
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearStrokePaint.setStyle(Paint.Style.STROKE);
        // Butt caps end the erased band exactly at the sweep limits.
        clearStrokePaint.setStrokeCap(Paint.Cap.BUTT);
        clearStrokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach forces software rendering for the whole view, including the layer saved in
        // onDraw.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling stops update callbacks that would write values and invalidate a detached
        // view; values itself is kept.
        for (ValueAnimator a : animators.values()) a.cancel();
        animators.clear();
    }
}
