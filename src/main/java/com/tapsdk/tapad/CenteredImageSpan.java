/*
 * An ImageSpan that centres its drawable on the middle of the text's font box. getSize stretches
 * the line's font metrics to the drawable's height around that middle and returns the drawable's
 * right edge plus padding as the width. draw translates the canvas so the drawable's top lands at
 * the same height. The drawable's bounds must already be set, since both methods read them.
 */
package com.tapsdk.tapad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public final class CenteredImageSpan extends ImageSpan {

    public final int startOffset;
    public final int horizontalPadding;

    public CenteredImageSpan(Drawable drawable, int padding) {
        super(drawable);
        this.startOffset = 0;
        this.horizontalPadding = padding;
    }

    /**
     * 将图片和文本绘制到一起
     */
    @Override
    public final void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        float left = x + startOffset;
        // Example: with baseline y, ascent -30, descent 10 and a 24px drawable, transY is y + 10 -
        // 20 - 12 = y - 22, matching the ascent that getSize sets.
        int transY = y + fm.descent - (fm.descent - fm.ascent) / 2 - (d.getBounds().bottom - d.getBounds().top) / 2;
        canvas.translate(left, transY);
        d.draw(canvas);
        canvas.restore();
    }

    /**
     * 获取图片大小，同时修改fontmetric，让图片居中
     */
    @Override
    public final int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.descent - fmPaint.ascent;
            int drHeight = rect.bottom - rect.top;
            int centerY = fmPaint.ascent + fontHeight / 2;

            fm.ascent = centerY - drHeight / 2;
            fm.top = fm.ascent;
            fm.bottom = centerY + drHeight / 2;
            fm.descent = fm.bottom;
        }
        // startOffset is always 0, so the padding is added only after the image.
        return startOffset + rect.right + horizontalPadding;
    }
}
