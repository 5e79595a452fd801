/*
 * Chooses which of the two system bars an activity shows, and sets their colours. The four public
 * apply methods all reach the private show with a fixed pair of bar choices, and hideOnFocus picks
 * how a hidden bar behaves. On API 30 and above the decor view's insets controller shows the
 * chosen bars and hides the rest; below it, decor view visibility flags do the same.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * Which system bars an ad screen shows, and their colours. A hidden bar comes back on a swipe;
 * hideOnFocus lets it hide again by itself.
 */
public final class SystemBars {

    public static void applyBothBars(Activity activity, boolean hideOnFocus) {
        show(activity, true, true, hideOnFocus);
    }

    /** The translucent landscape screen draws under both bars. */
    public static void applyBothBarsLandscape(Activity activity, boolean hideOnFocus) {
        Window window = activity.getWindow();
        // Colour 0 is fully transparent, so content drawn under the bars shows through them.
        window.setStatusBarColor(0);
        window.setNavigationBarColor(0);
        show(activity, true, true, hideOnFocus);
    }

    public static void applyStatusBarOnly(Activity activity, boolean hideOnFocus) {
        show(activity, true, false, hideOnFocus);
    }

    public static void applyNavigationBarOnly(Activity activity, boolean hideOnFocus) {
        show(activity, false, true, hideOnFocus);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    @SuppressWarnings("deprecation")
    private static void show(Activity activity, boolean statusBar, boolean navigationBar, boolean hideOnFocus) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT >= 30) {
            // The decor view is made first: the window has no insets controller before it.
            WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
            if (controller == null) {
                return;
            }
            int status = WindowInsets.Type.statusBars();
            int navigation = WindowInsets.Type.navigationBars();
            // show and hide get complementary masks, so each bar lands in exactly one of them;
            // when both bars are wanted, hide gets 0.
            controller.show((statusBar ? status : 0) | (navigationBar ? navigation : 0));
            controller.hide((statusBar ? 0 : status) | (navigationBar ? 0 : navigation));
            // With hideOnFocus a bar brought back by a swipe is transient; otherwise the
            // platform's default behavior is set.
            controller.setSystemBarsBehavior(hideOnFocus
                    ? WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
                    : WindowInsetsController.BEHAVIOR_DEFAULT);
            return;
        }
        // Below API 30 a flag is added only for a bar that is not wanted; for example status true
        // and navigation false gives LAYOUT_STABLE | HIDE_NAVIGATION.
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (!statusBar) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        if (!navigationBar) {
            flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
        // Sticky immersive is added only when some bar is hidden, since with both bars shown there
        // is nothing to hide again.
        if (hideOnFocus && (!statusBar || !navigationBar)) {
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // The whole flag set is replaced on each call, so a later call undoes bars hidden by an
        // earlier one.
        window.getDecorView().setSystemUiVisibility(flags);
    }
}
