/*
 * Static helpers that query the default display through the WindowManager and swallow any
 * exception.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenUtils {
    public static void readDisplayMetrics(Context context) {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
        } catch (Exception unused) {
        }
    }

    /**
     * Returns false when any step throws. rect should then not be used.
     */
    public static boolean getScreenRectSize(Context context, Rect rect) {
        // getRectSize writes the display size into the caller's rect. A null context or a missing
        // service also lands in the catch and yields false.
        try {
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRectSize(rect);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
