/*
 * Converts dp to pixels using the context's current display density, rounding half up.
 */
package com.galrotor.base.common.util;

import android.content.Context;

/**
 * 屏幕工具
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 28.
     */
    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
