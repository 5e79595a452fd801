/*
 * Converts dp or sp integers to whole pixels using the context's display metrics.
 */
package com.branefen.baselibs.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ViewUtils {
    public static int dp2px(Context context, int dp) {
        return _2px(context, TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    public static int sp2px(Context context, int sp) {
        return _2px(context, TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private static int _2px(Context context, int type, int value) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // applyDimension returns a float that the cast truncates: 10 dp at density 2.75 is 27.5
        // and yields 27. For sp, the user's font scale is also applied.
        return (int) TypedValue.applyDimension(type, value, displayMetrics);
    }

}
