/*
 * Turns a requested banner size in pixels into matching dp and pixel sizes. A missing side is
 * filled from a 2:1 width-to-height ratio. A size missing on both sides takes the screen width, or
 * 300 dp when that is unknown too.
 */
package com.tapsdk.tapad.lib_csjadapter;

final class TapCSJBannerSizeResolver {
    private static final int DEFAULT_WIDTH_DP = 300;
    private static final int DEFAULT_ASPECT_WIDTH = 2;
    private static final int DEFAULT_ASPECT_HEIGHT = 1;

    private TapCSJBannerSizeResolver() {
    }

    static Size resolve(int requestWidthPx, int requestHeightPx, float density, int screenWidthPx) {
        // Zero, negative, NaN or infinite density falls back to 1, so dp then equals px.
        float safeDensity = density > 0 && !Float.isNaN(density) && !Float.isInfinite(density)
                ? density
                : 1f;
        int widthDp = toDp(requestWidthPx, safeDensity);
        int heightDp = toDp(requestHeightPx, safeDensity);

        // Example at density 2.75 with 1080x0 px requested: width is 393 dp and height is
        // scale(393,1,2) = 197 dp. Converting back gives 1081x542 px after rounding.
        if (widthDp <= 0 && heightDp <= 0) {
            widthDp = toDp(screenWidthPx, safeDensity);
            if (widthDp <= 0) {
                widthDp = DEFAULT_WIDTH_DP;
            }
            heightDp = scale(widthDp, DEFAULT_ASPECT_HEIGHT, DEFAULT_ASPECT_WIDTH);
        } else if (widthDp <= 0) {
            widthDp = scale(heightDp, DEFAULT_ASPECT_WIDTH, DEFAULT_ASPECT_HEIGHT);
        } else if (heightDp <= 0) {
            heightDp = scale(widthDp, DEFAULT_ASPECT_HEIGHT, DEFAULT_ASPECT_WIDTH);
        }

        return new Size(
                widthDp,
                heightDp,
                toPx(widthDp, safeDensity),
                toPx(heightDp, safeDensity)
        );
    }

    private static int toDp(int px, float density) {
        // Non-positive input returns -1 to mark the side as missing. A positive size never rounds
        // down to 0 dp.
        return px > 0 ? Math.max(1, Math.round(px / density)) : -1;
    }

    private static int toPx(int dp, float density) {
        return Math.max(1, Math.round(dp * density));
    }

    private static int scale(int value, int numerator, int denominator) {
        long result = Math.round((double) value * numerator / denominator);
        return (int) Math.max(1, Math.min(Integer.MAX_VALUE, result));
    }

    static final class Size {
        final int widthDp;
        final int heightDp;
        final int widthPx;
        final int heightPx;

        Size(int widthDp, int heightDp, int widthPx, int heightPx) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            this.widthPx = widthPx;
            this.heightPx = heightPx;
        }
    }
}
