/*
 * screenWidth is read once at class load and is never updated afterwards. dpToPx rounds by adding
 * 0.5 before truncating, so 10 dp at density 2.75 gives 28 px.
 */
package com.tapsdk.tapad;

import android.content.res.Resources;

/**
 * Screen density helpers and the SDK's clock.
 */
public final class DensityUtils {
    public static final int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;

    public static int dpToPx(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
