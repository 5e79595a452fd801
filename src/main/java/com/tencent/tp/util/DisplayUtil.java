/*
 * Converts between pixels and dp and reports the screen size, all through one metrics lookup that
 * is redone on every call and never cached. A rotation or window change is therefore seen at the
 * next call, at the cost of a reflective lookup each time.
 */
package com.tencent.tp.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.tp.ReflectHelper;

public class DisplayUtil {
    /**
     * Prefers the full display size, including system bars, read through reflection. Any
     * reflective failure falls back to getMetrics, which leaves out system decorations. When there
     * is no window manager or display, the resource metrics are returned instead.
     */
    private static DisplayMetrics getDisplayMetrics2(Context context) {
        // "window" is the value of Context.WINDOW_SERVICE.
        WindowManager windowManager = (WindowManager) context.getSystemService("window");
        if (windowManager != null) {
            Display display = windowManager.getDefaultDisplay();
            if (display != null) {
                DisplayMetrics metrics = new DisplayMetrics();

                try {
                    // On API 30 and above the current window's bounds are read; below that, the
                    // display's real metrics.
                    if (Build.VERSION.SDK_INT >= 30) {
                        // WindowMetrics is looked up reflectively so the code builds against older SDKs
                        Rect bounds = (Rect) ReflectHelper.invokeMethodByClassName("android.view.WindowMetrics", "getBounds",
                                ReflectHelper.invokeMethod(windowManager.getClass(), "getCurrentWindowMetrics", windowManager,
                                        new Class[0], new Object[0]), new Class[0], new Object[0]);
                        // On this path only width, height and density are filled. Every other
                        // field keeps the value of a new DisplayMetrics.
                        metrics.widthPixels = bounds.width();
                        metrics.heightPixels = bounds.height();
                        // WindowMetrics only carries bounds, so density has to come from the
                        // resources.
                        metrics.density = context.getResources().getDisplayMetrics().density;
                    } else {
                        // getRealMetrics fills the passed object in place, so its return value is
                        // not needed.
                        ReflectHelper.invokeMethod(display.getClass(), "getRealMetrics", display,
                                new Class[]{metrics.getClass()}, new Object[]{metrics});
                    }
                } catch (Exception e) {
                    // A null bounds result also lands here, because bounds.width() throws
                    // NullPointerException, which is an Exception. getMetrics overwrites anything
                    // the failed path had already set.
                    display.getMetrics(metrics);
                }

                return metrics;
            }
        }

        return context.getResources().getDisplayMetrics();
    }

    public static int px2dp(Context context, int px) {
        // The 0.5 rounds to the nearest whole number: 50 px at density 3.0 gives 16.67 + 0.5 =
        // 17.17, which becomes 17.
        return (int) (((float) px / getDisplayMetrics2(context).density) + 0.5F);
    }

    public static int dp2px(Context context, int dp) {
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, which becomes 28.
        return (int) (((float) dp * getDisplayMetrics2(context).density) + 0.5F);
    }

    public static int getScreenHeight(Context context) {
        // On API 30 and above this is the current window's height, which can be smaller than the
        // display, for example in split screen.
        return getDisplayMetrics2(context).heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics2(context).widthPixels;
    }
}
