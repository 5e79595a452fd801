/*
 * A Glide transformation that blurs bitmaps through ImageBlur.blurThumbnail, first shrinking them
 * by the sampling factor when it is above 1. A null, recycled or small input, a null blur result
 * and OutOfMemoryError all give back the input bitmap. radius and sampling take part in equals,
 * hashCode and updateDiskCacheKey alike, so Glide's caches keep transformations with different
 * values apart.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public final class BlurTransformation extends BitmapTransformation {
    /**
     * Part of Glide's disk cache key. Changing this text makes previously cached blurred images no
     * longer match.
     */
    public static final byte[] cacheKeyBytes = "com.tapsdk.tapad.internal.glide.BlurTransformation".getBytes(CHARSET);

    public final int radius;
    public final int sampling;

    /**
     * @param radius   模糊半径，范围 1-25
     * @param sampling 下采样倍数
     */
    public BlurTransformation(int radius, int sampling, Context context) {
        // Radius is clamped to 1..25 and sampling to at least 1. Both feed equals, hashCode and
        // the disk cache key, so those must stay in step.
        this.radius = Math.max(1, Math.min(25, radius));
        this.sampling = Math.max(1, sampling);

        context.getApplicationContext();
    }

    @Override
    public Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {

        // 检查输入 bitmap 是否有效
        if (toTransform == null || toTransform.isRecycled() || toTransform.getWidth() < 50 || toTransform.getHeight() < 50) {
            // The floor is 50 pixels in each dimension, so a 49x200 image is never blurred.
            return toTransform; // 返回原图
        }

        // 如果采样率为1，直接模糊原图
        if (sampling == 1) {
            try {
                // A null from the blur is treated like a failure and leaves the image unblurred.
                Bitmap blurred = ImageBlur.blurThumbnail(toTransform);
                return blurred != null ? blurred : toTransform;
            } catch (OutOfMemoryError oom) {
                return toTransform; // OOM时返回原图
            }
        }

        // 创建缩小的 bitmap
        int scaledWidth = toTransform.getWidth() / sampling;
        int scaledHeight = toTransform.getHeight() / sampling;

        Bitmap scaled = null;
        Bitmap resultBitmap = null;
        try {
            // 创建缩小的 bitmap
            scaled = Bitmap.createScaledBitmap(toTransform, scaledWidth, scaledHeight, false);

            // 在缩小的 bitmap 上应用模糊
            resultBitmap = ImageBlur.blurThumbnail(scaled);

            if (resultBitmap == null) {
                resultBitmap = toTransform; // ImageBlur失败时返回原始bitmap
            }

        } catch (OutOfMemoryError oom) {
            resultBitmap = toTransform; // OOM时返回原图
        } finally {
            // 确保清理缩放后的临时bitmap
            if (scaled != null && scaled != toTransform && !scaled.isRecycled()) {
                scaled.recycle();
            }
        }

        return resultBitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BlurTransformation)) {
            return false;
        }

        BlurTransformation other = (BlurTransformation) o;
        // Two instances with equal radius and sampling are interchangeable for Glide's caching.
        return radius == other.radius && sampling == other.sampling;
    }

    @Override
    public int hashCode() {
        // 基于参数生成哈希值
        return radius * 1000 + 1140615256 + sampling;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Covers the same fields as equals and hashCode.
        messageDigest.update(cacheKeyBytes);
        // Each number is written as decimal text after the fixed key bytes.
        messageDigest.update(String.valueOf(radius).getBytes(CHARSET));
        messageDigest.update(String.valueOf(sampling).getBytes(CHARSET));
    }
}
