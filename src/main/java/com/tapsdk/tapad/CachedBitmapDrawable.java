/*
 * Draws a layer whose content is a bitmap image asset. The bitmap is looked up by the layer's file
 * name through the drawable's ImageAssetLoader, which is rebuilt when the hosting view's context
 * changes. It is then scaled by MaskUtils.scale() and drawn under the parent matrix, using the
 * parent's alpha and any animated color filter. getBounds and drawLayer each fetch the bitmap
 * again on every call rather than keeping it.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.Map;

public final class CachedBitmapDrawable extends BaseLayer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private ColorFilterAnimation colorFilterHolder;

    @Override
    public <T> void addValueCallback(T key, DataSlot<T> callback) {
        transform.applyValueCallback(key, callback);
        if (key == LottieProperty.COLOR_FILTER) {
            this.colorFilterHolder = callback == null ? null : new ColorFilterAnimation(callback);
            if (callback == null) {
                this.paint.setColorFilter(null);
            }
        }
    }

    /**
     * Returns null when the drawable has no Drawable.Callback, which means no view to load assets
     * for, and also when the loader itself yields nothing for the file name.
     */
    public Bitmap loadCachedBitmap() {
        String resolvedKey = layerModel.fileName;

        AnimatedDrawable animatedDrawable = this.drawable;
        Drawable.Callback callback = animatedDrawable.getCallback();
        ImageAssetLoader loader;
        if (callback == null) {
            loader = null;
        } else {
            ImageAssetLoader existing = animatedDrawable.imageLoader;
            if (existing != null) {
                Drawable.Callback callback2 = animatedDrawable.getCallback();
                Context context = null;
                if (callback2 != null && (callback2 instanceof View)) {
                    context = ((View) callback2).getContext();
                }
                // The loader is only replaced when at least one context is known. A loader with a
                // null context counts as stale once the view has a context. If both are null, the
                // existing loader is kept.
                if (context != null || existing.context != null) {
                    if (existing.context == null || !existing.context.equals(context)) {
                        // The context changed: recycle the cached bitmaps and drop the loader
                        ImageAssetLoader stale = animatedDrawable.imageLoader;
                        // Cached bitmaps are recycled under the loader's shared lock. A bitmap
                        // fetched earlier may therefore already be recycled, which is why
                        // drawLayer checks isRecycled before drawing.
                        synchronized (ImageAssetLoader.lock) {
                            for (Map.Entry<String, ImageEntry> entry : stale.entries.entrySet()) {
                                ImageEntry asset = entry.getValue();
                                Bitmap cached = asset.bitmap;
                                if (cached != null) {
                                    cached.recycle();
                                    asset.bitmap = null;
                                }
                            }
                        }
                        animatedDrawable.imageLoader = null;
                    }
                }
            }

            // A fresh loader is built from the current callback, the images folder and the
            // composition's image assets. It replaces a dropped loader or creates the first one.
            if (animatedDrawable.imageLoader == null) {
                animatedDrawable.imageLoader = new ImageAssetLoader(
                        animatedDrawable.getCallback(),
                        animatedDrawable.imagesFolder,
                        animatedDrawable.composition.imageAssets);
            }
            loader = animatedDrawable.imageLoader;
        }

        return loader != null ? loader.loadBitmap(resolvedKey) : null;
    }

    public CachedBitmapDrawable(AnimatedDrawable drawable, Layer layerModel) {
        super(drawable, layerModel);
    }

    @Override
    public void getBounds(RectF rect, Matrix parentMatrix) {
        super.getBounds(rect, parentMatrix);
        Bitmap bitmap = this.loadCachedBitmap();
        if (bitmap != null) {
            // Right and bottom are clipped to the bitmap's pixel size before mapping through the
            // layer matrix. For example, a rect ending at 500 with a 200-pixel-wide bitmap ends at
            // 200.
            rect.set(rect.left, rect.top,
                    Math.min(rect.right, bitmap.getWidth()),
                    Math.min(rect.bottom, bitmap.getHeight()));
            this.layerMatrix.mapRect(rect);
        }
    }

    @Override
    public void drawLayer(Canvas canvas, Matrix parentMatrix, int parentAlpha) {
        Bitmap bitmap = this.loadCachedBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            // The destination is the bitmap size times the scale, truncated by the int cast. For
            // example, a 100x50 bitmap at scale 2.0 draws into 200x100, and 33 pixels at scale 1.5
            // gives 49.
            float scale = MaskUtils.scale();
            this.paint.setAlpha(parentAlpha);
            ColorFilterAnimation colorFilterAnim = this.colorFilterHolder;
            if (colorFilterAnim != null) {
                ColorFilter value = (ColorFilter) colorFilterAnim.getValue();
                this.paint.setColorFilter(value);
            }
            // save and restore keep the concatenated parent matrix from affecting later drawing on
            // the same canvas.
            canvas.save();
            canvas.concat(parentMatrix);
            this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
            this.dstRect.set(0, 0,
                    (int) ((float) bitmap.getWidth() * scale),
                    (int) ((float) bitmap.getHeight() * scale));
            canvas.drawBitmap(bitmap, this.srcRect, this.dstRect, this.paint);
            canvas.restore();
        }
    }
}
