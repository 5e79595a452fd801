/*
 * Produces a soft, dimmed copy of a Bitmap in four stages: shrink to a thumbnail, box-average the
 * thumbnail's pixels, scale back up to the source size with filtering, then draw through a color
 * matrix. Each stage reads the previous stage's bitmap. It recycles that input once the next
 * bitmap exists, but never recycles the caller's source. A null source returns null. A failure in
 * the color stage returns the blurred but unfaded image.
 */
package com.tapsdk.tapad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * 把 Bitmap 缩到 20px 以内做一次 3 点盒式模糊（横向再纵向），放大回原尺寸，
 * 再把 RGB 调暗到 0.85、饱和度降到 0.75。
 */
public final class ImageBlur {

    /**
     * 缩略图模糊
     */
    public static Bitmap blurThumbnail(Bitmap source) {
        if (source == null) return null;

        int w = source.getWidth();
        int h = source.getHeight();
        float maxSize = 20;

        // Example: a 400x100 source gives scale min(0.05, 0.2) = 0.05, so the thumbnail is 20x5;
        // the Math.max guards keep a very thin image from rounding a side down to 0.
        float scale = Math.min(maxSize / w, maxSize / h);
        int scaledW = Math.max(1, (int) (w * scale));
        int scaledH = Math.max(1, (int) (h * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(source, scaledW, scaledH, false);

        int radius = 1;
        Bitmap blurred = null;
        if (scaled != null) {
            int width = scaled.getWidth();
            int height = scaled.getHeight();
            int[] pixels = new int[width * height];
            scaled.getPixels(pixels, 0, width, 0, 0, width, height);

            int[] blurWeb = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int round = 0, ra = 0, rr = 0, rg = 0, rb = 0;

                    // Horizontal pass: the three-sample window is clamped at the edges, so at x =
                    // 0 the pixel itself is read twice and its right neighbour once; round is
                    // still 3.
                    for (int i = -radius; i <= radius; i++) {
                        int px = Math.max(0, Math.min(width - 1, x + i));
                        int index = y * width + px;
                        int pixel = pixels[index];

                        ra += (pixel >> 24) & 0xFF;
                        rr += (pixel >> 16) & 0xFF;
                        rg += (pixel >> 8) & 0xFF;
                        rb += (pixel) & 0xFF;

                        round++;
                    }

                    // Alpha and each color channel are averaged separately with integer division;
                    // for example, red values 10, 20 and 31 give 61 / 3 = 20.
                    int avgA = ra / round;
                    int avgR = rr / round;
                    int avgG = rg / round;
                    int avgB = rb / round;

                    blurWeb[y * width + x] = (avgA << 24) | (avgR << 16) | (avgG << 8) | avgB;
                }
            }

            int[] blurWeb1 = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int round = 0, ra = 0, rr = 0, rg = 0, rb = 0;

                    for (int i = -radius; i <= radius; i++) {
                        // The vertical pass reads the horizontal result rather than the original
                        // pixels, so each output is the mean of a 3x3 neighbourhood; here px holds
                        // a clamped row index.
                        int px = Math.max(0, Math.min(height - 1, y + i));
                        int index = px * width + x;
                        int pixel = blurWeb[index];

                        ra += (pixel >> 24) & 0xFF;
                        rr += (pixel >> 16) & 0xFF;
                        rg += (pixel >> 8) & 0xFF;
                        rb += (pixel) & 0xFF;

                        round++;
                    }

                    int avgA = ra / round;
                    int avgR = rr / round;
                    int avgG = rg / round;
                    int avgB = rb / round;

                    blurWeb1[y * width + x] = (avgA << 24) | (avgR << 16) | (avgG << 8) | avgB;
                }
            }

            blurred = Bitmap.createBitmap(width, height, scaled.getConfig());
            blurred.setPixels(blurWeb1, 0, width, 0, 0, width, height);
        }
        // The thumbnail is recycled only when createScaledBitmap returned a new bitmap, so the
        // caller's source is never recycled here.
        if (scaled != source) scaled.recycle();

        // Filtered upscaling interpolates between the few blurred pixels, which spreads each of
        // them over a large area of the full-size result.
        Bitmap result = Bitmap.createScaledBitmap(blurred, w, h, true);
        if (blurred != result) blurred.recycle();

        if (result == null) return null;

        // 统一做亮度+饱和度处理
        Bitmap faded = null;
        try {
            faded = Bitmap.createBitmap(result.getWidth(), result.getHeight(), result.getConfig());
            Canvas canvas = new Canvas(faded);
            Paint paint = new Paint();
            ColorMatrix colorMatrix = new ColorMatrix();
            // setScale multiplies R, G and B by 0.85 and keeps alpha; postConcat applies the
            // saturation matrix after this dimming, so a red value of 200 becomes 170 before it is
            // desaturated.
            colorMatrix.setScale(0.85f, 0.85f, 0.85f, 1.0f);
            ColorMatrix satMatrix = new ColorMatrix();
            satMatrix.setSaturation(0.75f);
            colorMatrix.postConcat(satMatrix);
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
            canvas.drawBitmap(result, 0, 0, paint);
            // The blurred image is recycled only after drawing succeeds; if a step above throws,
            // result still points to the blurred bitmap, and that is returned.
            result.recycle();
            result = faded;
        } catch (Exception e) {
            // 处理失败时返回只做了模糊的图
        }

        return result;
    }
}
