/*
 * Draws a bitmap drawable scaled to cover the view and centred, clipped to a rounded rectangle
 * through a BitmapShader. Drawables that are not bitmaps use normal ImageView drawing, and a null
 * drawable draws nothing. The radius starts at 4 dp, and the rectangle follows the view size set
 * in onSizeChanged.
 */
package com.tapsdk.tapad.internal.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tapsdk.tapad.DensityUtils;

/**
 * 自定义圆角ImageView
 */
public class RoundedImageView extends AppCompatImageView {
    public int cornerRadius;
    public Paint paint;
    public RectF rect;
    public Matrix matrix;
    public BitmapShader shader;
    public Bitmap lastBitmap;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        cornerRadius = DensityUtils.dpToPx(4);
        matrix = new Matrix();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (!(drawable instanceof BitmapDrawable)) {
            super.onDraw(canvas);
            return;
        }
        Bitmap srcBitmap = ((BitmapDrawable) drawable).getBitmap();
        // A new shader is built only when the bitmap instance changes, so redraws of the same
        // image reuse it.
        if (shader == null || lastBitmap != srcBitmap) {
            shader = new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            lastBitmap = srcBitmap;
        }
        float scaleX = getWidth() * 1.0f / srcBitmap.getWidth();
        float scaleY = getHeight() * 1.0f / srcBitmap.getHeight();
        // The larger scale covers the whole view. For a 100×50 view and a 200×200 bitmap, the
        // scales are 0.5 and 0.25, so 0.5 wins and the bitmap becomes 100×100. Then dy = (50 −
        // 100) / 2 = −25, which crops 25 px from the top and bottom.
        float scale = Math.max(scaleX, scaleY);
        matrix.reset();
        matrix.setScale(scale, scale);
        float dx = (getWidth() - srcBitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - srcBitmap.getHeight() * scale) / 2;
        matrix.postTranslate(dx, dy);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        // rect covers the whole view and comes from onSizeChanged, so it must have run before this
        // draw.
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (rect == null) {
            rect = new RectF();
        }
        rect.set(0, 0, w, h);
    }

    /**
     * Unlike the 4 dp default, this value is used as pixels without conversion.
     */
    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
        invalidate();
    }
}
