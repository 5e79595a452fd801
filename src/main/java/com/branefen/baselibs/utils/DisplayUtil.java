/*
 * Converts density-independent pixels to pixels.
 */
package com.branefen.baselibs.utils;

import android.content.Context;

public class DisplayUtil {

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel; for example,
        // 3dp at density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
