/*
 * Replaces a text span with a bold rendering at a fixed size, with a horizontal line drawn along
 * its lower edge. getSize measures the text at textSizeDp times the display density, reports that
 * font's metrics and adds offsetDp of padding on each side. It also caches the span text, which
 * draw then reuses. draw saves the paint's state, draws the line and then the text shifted by the
 * left offset, and restores the paint.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.style.ReplacementSpan;

public final class StrikeLineSpan extends ReplacementSpan {
    public final int textSizeDp;
    public final int fillColor;
    public final int strokeColor;

    // 左右偏移，单位：dp
    public final int offsetDp;

    // 线条宽度，单位：dp
    public final int strokeWidthDp;

    /**
     * Set by the first getSize call; draw prefers it over the text it is passed.
     */
    public String cachedText;
    public final float density;
    public StrikeLineSpan(int textSizeDp, int fillColor, int strokeWidthDp, int offsetDp, Context context) {
        this.textSizeDp = textSizeDp;
        this.fillColor = fillColor;
        this.strokeColor = 0xffffee99; // 固定的线条色值
        this.offsetDp = offsetDp;
        this.strokeWidthDp = strokeWidthDp;
        // Density converts the dp fields to pixels; for example, 14dp at density 3 gives 42px.
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // 记录旧状态
        final int oldColor = paint.getColor();
        final float oldTextSize = paint.getTextSize();
        final Typeface oldTypeface = paint.getTypeface();
        final float oldStrokeWidth = paint.getStrokeWidth();
        final Paint.Style oldStyle = paint.getStyle();

        // 设置自身状态
        // ===== 绘制填充
        paint.setColor(fillColor);
        paint.setTextSize(textSizeDp * density);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));

        // ===== 文本宽度测量 =====
        final float widthOffsetPx = offsetDp * density; // 根据dp格式计算额外的宽度
        String textCopy = cachedText!=null ? cachedText : text.subSequence(start, end).toString();


        // ===== 绘制线条 =====
        float strokeWidth = strokeWidthDp * density;
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        final Paint.FontMetrics fm = paint.getFontMetrics();
        // 设置线条的位置
        float lineY = y + fm.descent - strokeWidth / 2f;// 位于文本 descent 处，减去 strokeWidth / 2f 使线条整体落在 descent 之上
        float lineStartX = x + widthOffsetPx; // 线条起点为绘制起点加上偏移
        // The line spans the measured text width from the offset start; for example, an offset of
        // 4dp at density 2 starts it 8px right of x.
        float lineEndX = lineStartX + paint.measureText(textCopy);
        canvas.drawLine(lineStartX, lineY, lineEndX, lineY, paint);

        // 绘制文本
        paint.setStyle(oldStyle);
        paint.setStrokeWidth(oldStrokeWidth);
        // Style and stroke width are restored first, so the text is drawn with the caller's style
        // rather than the STROKE style set for the line.
        paint.setColor(fillColor);
        canvas.drawText(textCopy, lineStartX, y, paint);

        // 清空自身状态
        paint.setColor(oldColor);
        paint.setTextSize(oldTextSize);
        paint.setTypeface(oldTypeface);
        paint.setStrokeWidth(oldStrokeWidth);
        paint.setStyle(oldStyle);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if(cachedText ==null)cachedText = text.subSequence(start,end).toString();
        final float oldTextSize = paint.getTextSize();
        final Typeface oldTypeface = paint.getTypeface();

        paint.setTextSize(textSizeDp * density);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD));
        float textWidth = paint.measureText(cachedText);
        // fm is null when only the width is queried; otherwise the span's own font metrics set the
        // line height.
        if (fm != null) {
            Paint.FontMetricsInt rawFm = paint.getFontMetricsInt();
            fm.ascent = rawFm.ascent;
            fm.descent = rawFm.descent;
            fm.top = rawFm.top;
            fm.bottom = rawFm.bottom;
        }
        paint.setTextSize(oldTextSize);
        paint.setTypeface(oldTypeface);

        // For example, a 100px text with an offset of 4dp at density 2 gives 100 + 16 = 116px; the
        // cast truncates any fraction.
        return (int) (textWidth + offsetDp * 2 * density); // 根据dp格式计算额外的宽度
    }
}
