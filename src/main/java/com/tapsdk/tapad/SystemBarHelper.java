/*
 * Shows or hides the status and navigation bars together: through the window's insets controller
 * on API 30 and above, and through decor view visibility flags below it.
 */
package com.tapsdk.tapad;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * Shows or hides the status and navigation bars of a window; hidden bars come back on a swipe.
 */
public final class SystemBarHelper {

    public static void applyForApi30(Window window, boolean hide) {
        // Below API 30 there is no insets controller, so the flag path runs instead.
        if (Build.VERSION.SDK_INT < 30) {
            applyLegacy(window, hide);
            return;
        }
        WindowInsetsController controller = window.getInsetsController();
        // With no controller the call does nothing, and the bars stay as they were.
        if (controller == null) {
            return;
        }
        if (hide) {
            controller.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            // The swipe behavior is set only when hiding; showing leaves whatever behavior was set
            // before.
            controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        } else {
            controller.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        }
    }

    @SuppressWarnings("deprecation")
    public static void applyLegacy(Window window, boolean hide) {
        View decor = window.getDecorView();
        // The layout flags are always set, so content is laid out as if the bars were absent and
        // does not move when they hide.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        if (hide) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // Replaces every visibility flag on the decor view, so flags set elsewhere are dropped.
        decor.setSystemUiVisibility(flags);
    }
}
