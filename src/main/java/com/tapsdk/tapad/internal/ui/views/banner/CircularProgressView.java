/*
 * Draws a progress indicator centred in the view: a filled disc, a stroked arc whose sweep is the
 * stored progress, and two bars side by side at the middle. updateProgress stores all sizes and
 * the progress and asks for a redraw; onDraw reads those fields each time, so until updateProgress
 * runs the int sizes are zero and nothing visible is drawn.
 */
package com.tapsdk.tapad.internal.ui.views.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * A download progress ring: a dim disc with a bright arc for the progress (0 to 1) and, in its
 * middle, a pause mark made of two bars. All sizes are in pixels.
 */
public class CircularProgressView extends View {
    public final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF arcBounds = new RectF();
    public float progress;
    public int outerRadius;
    public int arcRadius;
    public int arcWidth;
    public int barHeight;
    public int barWidth;
    public boolean reverse;
    public int barGap;

    public CircularProgressView(Context context) {
        super(context);
        discPaint.setColor(0x99000000);
        arcPaint.setColor(0xFF2BB673);
        arcPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(0xFFFFFFFF);
    }

    public final void updateProgress(float progress, int outerRadius, int arcRadius, int arcWidth, int barHeight,
                                     int barWidth, boolean reverse, int barGap) {
        // Clamped to 0..1 so the sweep below never passes a full circle or goes negative: 1.3
        // becomes 1 and -0.2 becomes 0.
        this.progress = Math.max(0f, Math.min(1f, progress));
        this.outerRadius = outerRadius;
        this.arcRadius = arcRadius;
        this.arcWidth = arcWidth;
        this.barHeight = barHeight;
        this.barWidth = barWidth;
        this.reverse = reverse;
        this.barGap = barGap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, outerRadius, discPaint);
        arcPaint.setStrokeWidth(arcWidth);
        arcBounds.set(cx - arcRadius, cy - arcRadius, cx + arcRadius, cy + arcRadius);
        float sweep = 360f * progress;
        // The arc starts at -90 degrees, the top of the circle, and reverse draws it
        // counterclockwise; progress 0.25 gives a 90 degree sweep ending at three o'clock, or at
        // nine o'clock when reversed.
        canvas.drawArc(arcBounds, -90f, reverse ? -sweep : sweep, false, arcPaint);
        float top = cy - barHeight / 2f;
        // The bars sit barGap apart around the centre: with barGap 8 and barWidth 6 the left bar
        // spans cx-10 to cx-4 and the right one cx+4 to cx+10.
        canvas.drawRect(cx - barGap / 2f - barWidth, top, cx - barGap / 2f, top + barHeight, barPaint);
        canvas.drawRect(cx + barGap / 2f, top, cx + barGap / 2f + barWidth, top + barHeight, barPaint);
    }
}
