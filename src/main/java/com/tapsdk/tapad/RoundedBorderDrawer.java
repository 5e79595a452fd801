/*
 * Strokes a thin translucent outline inside the given bounds, as a rounded rectangle or, when
 * circle is set, an oval.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The thin border an app icon draws over its image: a rectangle with corners of radius (px) or,
 * when circle is set, a circle, inside the given bounds.
 */
public final class RoundedBorderDrawer {
    public float radius;
    public boolean circle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public RoundedBorderDrawer() {
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is half a dp wide, converted to pixels.
        paint.setStrokeWidth(DensityUtils.dpToPx(0.5f));
        // Black at alpha 0x1A, roughly 10% opacity.
        paint.setColor(0x1A000000);
    }

    public void draw(Canvas canvas, float left, float top, float right, float bottom) {
        // A stroke straddles its path, so the rectangle is inset by half the stroke width to keep
        // the whole line inside the bounds. For example, a 2 px stroke is inset by 1 px on each
        // side.
        float inset = paint.getStrokeWidth() / 2f;
        rect.set(left + inset, top + inset, right - inset, bottom - inset);
        if (circle) {
            canvas.drawOval(rect, paint);
        } else {
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
