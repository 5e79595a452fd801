/*
 * Display helpers: converts dp to pixels, reads the screen and status bar heights from the current
 * resources, and sets an activity window's title and full-screen flags. Each call reads the
 * context's resources afresh, so the values follow configuration changes such as rotation.
 */
package com.branefen.baselibs.utils;

import android.app.Activity;
import android.content.Context;
import android.util.AndroidRuntimeException;
import android.view.Window;
import android.view.WindowManager;

public class ScreenUtils {

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
        // 0.5 is 5.0, which casts to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the status bar, 0 when the system has none.
     */
    public static int getStatusHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The dimen is looked up by name in the framework package, and id 0 means this system does
        // not define it.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Prepares an activity's window before its content view is set: no title, and full screen
     * (no status bar) when asked.
     */
    public static void initWindow(Activity activity, boolean isFullScreen) {
        Window window = activity.getWindow();
        try {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        } catch (AndroidRuntimeException e) {
            // called again once the content is set (a page switching full screen): only the flags change
        }
        if (isFullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
