/*
 * Image ad component with view type 2 and the name "image", which records the screen density when
 * it is constructed. Its MatrixImageView scales the drawable to fill the view's width. It
 * recomputes that matrix on layout, on size change and when a drawable is set, but only while the
 * scale type is MATRIX, so other scale types keep the stock ImageView behavior.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.widget.ImageView;

public final class ImageComponent extends AdComponent<ImageView, Object> {

    public final float density;

    @Override
    public final int getViewType() {
        return 2;
    }

    @Override
    public final String getName() {
        return "image";
    }

    public ImageComponent(Context context) {
        // Density is read once here; later configuration changes do not update it.
        this.density = context.getResources().getDisplayMetrics().density;
    }

    public static final class MatrixImageView extends AppCompatImageView {
        public MatrixImageView(Context context) {
            super(context);
        }

        /**
         * 按 View 宽度等比缩放图片；
         * 横图缩放后高度不足时垂直居中
         */
        public final void fitMatrixToWidth() {
            Drawable drawable = getDrawable();
            if (null == drawable) {
                return;
            }

            int viewWidth = getWidth();
            int viewHeight = getHeight();
            int imgWidth = drawable.getIntrinsicWidth();
            int imgHeight = drawable.getIntrinsicHeight();
            // 图片 or View 的高宽不合法
            if (viewWidth <= 0 || viewHeight <= 0 || imgWidth <= 0 || imgHeight <= 0) {
                return;
            }

            // 以固定 View 宽度，按比例缩放高度 / 宽度
            float scaleW = viewWidth / (float) imgWidth;
            // Worked example: a 1000x600 view and a 500x200 image give scaleW 2 and h 400; the
            // image is landscape and 400 < 600, so it is shifted down by 100 to center it.
            float h = scaleW * imgHeight;
            Matrix matrix = new Matrix();
            matrix.setScale(scaleW, scaleW);
            // Square images count as landscape here; portrait images stay top-aligned, and any
            // part taller than the view is cropped at the bottom.
            if (imgWidth >= imgHeight && h < viewHeight) {
                float offset = (viewHeight - h) / 2;
                matrix.postTranslate(0, offset);
            }
            setImageMatrix(matrix);
        }

        @Override
        public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            if (getScaleType() == ScaleType.MATRIX) {
                fitMatrixToWidth();
            }
        }

        @Override
        public final void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (getScaleType() == ScaleType.MATRIX) {
                fitMatrixToWidth();
            }
        }

        @Override
        public void setImageDrawable(Drawable drawable) {
            super.setImageDrawable(drawable);
            if (getScaleType() == ScaleType.MATRIX) {
                fitMatrixToWidth();
            }
        }
    }
}
