/*
 * Applies key/value style attributes from self-rendered ad data to TextView elements. applyStyle
 * first offers each key to ViewAttrHelper and only handles text-specific keys that it does not
 * consume. Left-icon support spans several calls. drawableLeftSize and drawableLeftPadding are
 * stored as dp Floats in view tags. drawableLeft loads the image through Glide into a
 * DrawableTextTarget sized from the stored size. setDrawableText prefixes the text with two
 * zero-width characters spanned by a centred image and a fixed-width gap. The size must therefore
 * be applied before drawableLeft, and the padding before the text is set.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import java.util.Locale;

/**
 * TextView 文本组件样式处理器
 * 处理自渲染广告文本元素的属性设置。
 *
 * 支持的属性：
 * - lineSpacing / lineSpacingExtra: 行间距
 * - textAlign: 文本对齐方式
 * - textColor: 文本颜色
 * - fontWeight: 字体粗细
 * - fontSize: 字体大小
 * - maxLines: 最大行数
 * - drawableLeft / drawableLeftSize / drawableLeftPadding: 文本左侧图标及其尺寸、间距
 * - ellipsize: 标题末尾的"..."
 * - includeFontPadding: 是否包含字体内边距
 * - textDecorationLine: 文本下划线
 *
 */
public final class TextViewStyler extends AdComponent<TextView, Object> {

    /**
     * Display density captured once at construction and used for every dp-to-pixel conversion.
     */
    public final float density;

    public TextViewStyler(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    public final String getName() {
        return "text";
    }

    @Override
    public final int getType() {
        // Type 1 is the key under which TextStyleRegistry indexes this styler.
        return 1;
    }

    public final void applyStyle(TextView target, String key, String value) {
        // 公共属性优先由基类处理
        if (ViewAttrHelper.applyCommonAttribute(target, key, value, density)) {
            return;
        }

        // 仅保留 TextView 特有属性
        switch (key) {
            case "lineSpacing":
            case "lineSpacingExtra":
                // The value is in dp and becomes extra spacing with multiplier 1; at density 2,
                // "4" gives about 8 px. A null or non-numeric value throws NumberFormatException.
                target.setLineSpacing(dpToPx(Float.parseFloat(value), density), 1f);
                break;

            case "textAlign":
                // Unknown alignment words fall back to START. The result is always combined with
                // CENTER_VERTICAL, and a null value would fail the inner switch.
                int gravity = Gravity.START;
                switch (value) {
                    case "start":
                    case "left":
                        gravity = Gravity.START;
                        break;
                    case "end":
                    case "right":
                        gravity = Gravity.END;
                        break;
                    case "center":
                        gravity = Gravity.CENTER_HORIZONTAL;
                        break;
                }
                target.setGravity(gravity | Gravity.CENTER_VERTICAL);
                break;

            case "textColor":
                // An empty or unparseable color leaves 0, which is fully transparent ARGB.
                int color = 0;
                if (value != null && !value.isEmpty()) {
                    try {
                        color = Color.parseColor(value);
                    } catch (Exception e) {
                        // 无效颜色字符串，使用默认值
                    }
                }
                target.setTextColor(color);
                break;

            case "fontWeight":
                // An italic flag on the current typeface is kept, so changing the weight does not
                // drop italics.
                int style = Typeface.NORMAL;
                if (target.getTypeface() != null && target.getTypeface().isItalic()) {
                    style = Typeface.ITALIC;
                }
                if (value == null) {
                    value = "normal";
                }

                Typeface tf = Typeface.DEFAULT;
                switch (value) {
                    case "bold":
                        target.setTypeface(tf, style | Typeface.BOLD);
                        break;
                    case "medium":
                        // "medium" switches to the sans-serif-medium family, while "bold" adds the
                        // BOLD bit to the default typeface.
                        Typeface mediumTypeface = Typeface.create("sans-serif-medium", style);
                        target.setTypeface(mediumTypeface);
                        break;
                    case "normal":
                    default:
                        target.setTypeface(tf, style);
                        break;
                }
                break;

            case "fontSize":
                float size = Float.parseFloat(value);
                // Sp units scale with the user's font-size setting.
                target.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                break;

            case "maxLines":
                int maxLines = Integer.parseInt(value);
                // Zero or a negative value means unlimited lines with no ellipsis. For example,
                // "2" limits the text to two lines and ellipsizes at the end.
                if (maxLines <= 0) {
                    target.setSingleLine(false);
                    target.setMaxLines(Integer.MAX_VALUE);
                    target.setEllipsize(null);
                } else {
                    target.setMaxLines(maxLines);
                    target.setEllipsize(TextUtils.TruncateAt.END);
                }
                break;

            case "drawableLeft":
                if (value != null && !value.isEmpty()) {
                    // The size tag is read now, so a later drawableLeftSize has no effect on this
                    // icon. It defaults to 20 dp, e.g. 60 px at density 3, and the icon is loaded
                    // square.
                    Float sizeDp = (Float) target.getTag(TAG_DRAWABLE_LEFT_SIZE);
                    int sizePx = dpToPx(sizeDp != null ? sizeDp : 20f, density);
                    if (value.startsWith("asset://")) {
                        String assetPath = value.substring(8);
                        byte[] bytes = DirichletRuntime.getInstance().readBundleAsset("core", assetPath);
                        // A missing asset clears any previous icon drawable and skips loading.
                        if (bytes == null) {
                            target.setTag(TAG_DRAWABLE_LEFT, null);
                            return;
                        }
                        Glide.with(target.getContext()).asBitmap().load(bytes)
                                .into(new DrawableTextTarget(this, sizePx, sizePx, target, sizePx));
                        return;
                    }
                    Glide.with(target.getContext()).asBitmap().load(value)
                            .into(new DrawableTextTarget(this, sizePx, sizePx, target, sizePx));
                    return;
                }
                // An empty or null value removes the icon by clearing all three tags and stripping
                // the markers setDrawableText inserted.
                target.setTag(TAG_DRAWABLE_LEFT, null);
                target.setTag(TAG_DRAWABLE_LEFT_SIZE, null);
                target.setTag(TAG_DRAWABLE_LEFT_PADDING, null);
                CharSequence current = target.getText();
                if (current != null && current.length() > 0) {
                    // 去掉之前为图标和间距插入的零宽字符
                    String plain = current.toString();
                    if (plain.length() >= 2 && plain.charAt(0) == '\u200B' && plain.charAt(1) == '\u200B') {
                        plain = plain.substring(2);
                    } else if (plain.length() > 0 && plain.charAt(0) == '\u200B') {
                        plain = plain.substring(1);
                    }
                    target.setText(plain);
                }
                break;

            case "ellipsize":
                // "none"/null 表示不需要 ellipsize（CSS text-overflow: visible）
                if (value == null || value.isEmpty() || "none".equals(value)) {
                    target.setEllipsize(null);
                } else {
                    TextUtils.TruncateAt truncateAt;
                    // Unrecognised values fall back to END.
                    switch (value) {
                        case "start":
                            truncateAt = TextUtils.TruncateAt.START;
                            break;
                        case "middle":
                            truncateAt = TextUtils.TruncateAt.MIDDLE;
                            break;
                        case "marquee":
                            truncateAt = TextUtils.TruncateAt.MARQUEE;
                            break;
                        case "end":
                        default:
                            truncateAt = TextUtils.TruncateAt.END;
                            break;
                    }
                    target.setEllipsize(truncateAt);
                }
                break;

            case "drawableLeftPadding":
                // Stored in dp and read only by setDrawableText, so it affects text set after this
                // call.
                target.setTag(TAG_DRAWABLE_LEFT_PADDING, Float.valueOf(Float.parseFloat(value)));
                break;

            case "drawableLeftSize":
                // Stored in dp for a later drawableLeft to read.
                target.setTag(TAG_DRAWABLE_LEFT_SIZE, Float.valueOf(Float.parseFloat(value)));
                break;

            case "includeFontPadding":
                // Only "true" in any case gives true; null or any other text gives false.
                boolean includeFontPadding = Boolean.parseBoolean(value);
                target.setIncludeFontPadding(includeFontPadding);
                break;

            case "textDecorationLine":
                // Both decoration flags are cleared first, so each call replaces the previous
                // decoration instead of adding to it. For example, "underline" sets only underline
                // and "strikethrough" sets only the strike flag.
                int flags = target.getPaintFlags();
                // 清除现有的下划线和删除线标志
                flags &= ~(Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                
                if (value != null) {
                    String decoration = value.trim().toLowerCase(Locale.US);
                    if (!decoration.isEmpty() && !"none".equals(decoration)) {
                        // 检查 "underline line-through" 组合（空格或连字符分隔）
                        // 标准 CSS 使用空格，但支持连字符作为容错
                        if ("underline line-through".equals(decoration) ||
                            "underline-line-through".equals(decoration)) {
                            flags |= (Paint.UNDERLINE_TEXT_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
                        } else if (decoration.contains("underline")) {
                            flags |= Paint.UNDERLINE_TEXT_FLAG;
                        }
                        
                        // 检查 line-through 或 strikethrough
                        if (decoration.contains("line-through") || 
                            decoration.contains("strikethrough")) {
                            flags |= Paint.STRIKE_THRU_TEXT_FLAG;
                        }
                    }
                }
                
                // 始终应用结果（即使 value 为 null 或空也要清除）
                target.setPaintFlags(flags);
                break;
        }
    }

    /**
     * View tag keys that carry the icon drawable, its size and its padding between styling calls
     * and setDrawableText.
     */
    private static final int TAG_DRAWABLE_LEFT = R.id.tapad_dirichlet_drawable_left_tag;
    private static final int TAG_DRAWABLE_LEFT_SIZE = R.id.tapad_dirichlet_drawable_left_size_tag;
    private static final int TAG_DRAWABLE_LEFT_PADDING = R.id.tapad_dirichlet_drawable_left_padding_tag;

    /**
     * 设置文本；若已设置 drawableLeft，则在文本前插入图标和间距
     */
    public final void setDrawableText(TextView target, String text) {
        // With no drawable stored under the icon tag, the text is set plain and the padding tag is
        // ignored.
        Drawable drawable = (Drawable) target.getTag(TAG_DRAWABLE_LEFT);
        if (drawable != null) {
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append("\u200B");
            sb.setSpan(new CenteredImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Float paddingDp = (Float) target.getTag(TAG_DRAWABLE_LEFT_PADDING);
            // Padding defaults to 4 dp when drawableLeftPadding was never applied.
            int paddingPx = (paddingDp != null) ? dpToPx(paddingDp, density) : dpToPx(4, density);
            sb.append("\u200B");
            sb.setSpan(new FixedWidthSpan(paddingPx), 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Resulting layout: index 0 holds the icon, index 1 the gap, then the text.
            // drawableLeft removal relies on this layout when stripping markers.
            sb.append(text);
            target.setText(sb);
        } else {
            target.setText(text);
        }
    }

    /**
     * 垂直居中的图片 Span，确保图标与文字垂直居中对齐。
     */
    public static final class CenteredImageSpan extends ImageSpan {
        public CenteredImageSpan(Drawable drawable) {
            // ALIGN_BOTTOM only sets the base alignment; draw below replaces it with vertical
            // centring.
            super(drawable, ALIGN_BOTTOM); // 基础垂直对齐
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end,
                         float x, int top, int y, int bottom, Paint paint) {
            Drawable b = getDrawable();
            int lineHeight = bottom - top;
            int drawableHeight = b.getBounds().height();
            // 计算偏移量，实现居中
            int transY = bottom - b.getBounds().bottom - (lineHeight - drawableHeight) / 2;

            // Save and restore keep the translation from leaking into later drawing on the same
            // canvas.
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end,
                           Paint.FontMetricsInt fm) {
            // The width is the bounds' right edge. Font metrics are left unchanged, so a tall icon
            // does not enlarge the line height.
            return getDrawable().getBounds().right;
        }
    }

    /** 固定宽度 Span，用于 icon 与文字之间的间距 */
    public static final class FixedWidthSpan extends ReplacementSpan {
        /**
         * Gap width in pixels, already converted from dp by the caller.
         */
        public final int width;
        public FixedWidthSpan(int width) { this.width = width; }
        @Override public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            // Takes up the given width while drawing nothing, so it acts as pure spacing.
            return width;
        }
        @Override public void draw(Canvas canvas, CharSequence text, int start, int end,
                                   float x, int top, int y, int bottom, Paint paint) {
            // 留空，不绘制
        }
    }
}
