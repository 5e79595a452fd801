/*
 * Static helpers that put ad activities into full screen. On API 30 and up they hide the system
 * bars through WindowInsetsController, and below that through SystemUiVisibility flags. They also
 * hide the action bar and title, keep the screen on, and can let content into the display cutout.
 * Methods taking an activity return early when it is null or finishing, except
 * makeStatusBarTransparent, which only checks finishing. They touch the window and decor view, so
 * they belong on the UI thread.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.RelativeLayout;

/**
 * 视图工具类
 */
public final class ViewUtils {

    /**
     * A new instance each call, so callers may change it without affecting other views.
     */
    public static RelativeLayout.LayoutParams createMatchParentLayoutParams() {
        return new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Stateless holder for the window helpers; every member is static.
     */
    public static final class WindowUtils {

        /**
         * 设置全屏
         */

        public static void setFullScreen(Activity activity, boolean hasNotch) {
            // Example: on API 33 with an insets controller, hasNotch false hides both bars and
            // returns, and hasNotch true also sets the short-edges cutout mode. On API 29
            // everything goes through applyImmersiveFallback.
            if (activity == null || activity.isFinishing()) return;
            Window window = activity.getWindow();
            if (window == null) return;
            // These flags are added before any branch, so they stay set even when the insets path
            // fails and the fallback runs.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            int sdkInt = Build.VERSION.SDK_INT;
            // On API 30 and above, bars are hidden through WindowInsetsController. Below 30, the
            // SystemUiVisibility fallback is used instead.
            if (sdkInt >= 30) {
                if (sdkInt >= 30) {
                    try {
                        View decorView = window.getDecorView();
                        if (decorView != null) {
                            // A null controller, like a null decor view, drops to the flag-based
                            // fallback instead.
                            WindowInsetsController insetsController = window.getInsetsController();

                            if (insetsController != null) {
                                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
                                // Bars revealed by a swipe show only for a moment and then hide
                                // again by themselves.
                                insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                                // Without a notch the method stops here. With one, it falls
                                // through to extend the layout into the cutout.
                                if (!hasNotch || sdkInt < 28) {
                                    return;
                                }
                            } else {
                                applyImmersiveFallback(window, hasNotch);
                                return;
                            }
                        } else {
                            applyImmersiveFallback(window, hasNotch);
                            return;
                        }
                    } catch (Exception ignored) {
                        // Any failure in the insets path falls back to SystemUiVisibility flags,
                        // which also apply the cutout mode when hasNotch is set.
                        applyImmersiveFallback(window, hasNotch);
                        return;
                    }
                    // Reached only with a notch and a working insets controller. SHORT_EDGES lets
                    // content draw into the cutout on the short screen edges.
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    // The attributes object is edited in place, and the change applies only once
                    // it is set back on the window.
                    window.setAttributes(lp);
                }
            } else {
                applyImmersiveFallback(window, hasNotch);
            }
        }

        /**
         * Hiding the action bar and requesting FEATURE_NO_TITLE can throw, for example
         * requestFeature after content is set. Each step is tried on its own so one failure does
         * not skip the flags.
         */
        public static void hideActionBarAndFullscreen(Activity activity) {
            if (activity == null || activity.isFinishing()) return;

            // Action bar failures are swallowed so the window flags below are still applied.
            try {
                if (activity.getActionBar() != null) {
                    activity.getActionBar().hide();
                }
            } catch (Exception ignored) {
            }

            Window w = activity.getWindow();
            if (w != null) {
                try {
                    w.requestFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception ignored) {
                }
                w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                // FLAG_FORCE_NOT_FULLSCREEN overrides FLAG_FULLSCREEN, so it is cleared after the
                // fullscreen flag is added.
                w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            }

            // The activity may have begun finishing in the meantime, so the check is repeated and
            // the window read again before more flags are added.
            if (activity.isFinishing()) return;
            Window latest = activity.getWindow();
            if (latest != null) {
                // FULLSCREEN is added again on the freshly read window, together with
                // KEEP_SCREEN_ON, which the earlier block does not set.
                latest.addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );
                try {
                    View dv = latest.getDecorView();
                    // Posting to the decor view runs the task on the UI thread after the current
                    // pass. If that throws, the same activity goes to a main-looper task 50 ms
                    // later.
                    dv.post(new FullscreenDecorTask(activity));
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).postDelayed(new FullscreenDelayedTask(activity), 50);
                }
            }
        }


        /**
         * Same steps as hideActionBarAndFullscreen, and it also sets the window flag value
         * 16777216.
         */
        public static void hideActionBarWithCutout(Activity activity) {
            if (activity == null || activity.isFinishing()) return;

            try {
                if (activity.getActionBar() != null) {
                    activity.getActionBar().hide();
                }
            } catch (Exception ignored) {}

            Window w = activity.getWindow();
            if (w != null) {
                try {
                    w.requestFeature(Window.FEATURE_NO_TITLE);
                } catch (Exception ignored) {}

                w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                w.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                // setFlags with the flag as both value and mask turns that bit on and leaves all
                // other flags unchanged.
                w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }

            // Repeats the finishing check and the window re-read for the same reason as in
            // hideActionBarAndFullscreen.
            if (activity.isFinishing()) return;
            Window latest = activity.getWindow();
            if (latest != null) {
                latest.addFlags(
                        WindowManager.LayoutParams.FLAG_FULLSCREEN |
                                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                );
                try {
                    View dv = latest.getDecorView();
                    dv.post(new FullscreenDecorTask(activity));
                } catch (Exception e) {
                    new Handler(Looper.getMainLooper()).postDelayed(new FullscreenDelayedTask(activity), 50);
                }
            }
        }


        /**
         * 通过 SystemUiVisibility 隐藏系统栏的兼容方案
         */
        @SuppressWarnings("deprecation")
        public static void applyImmersiveFallback(final Window window, boolean hasNotch) {
            // window must be non-null. The listener reapplies the same flags 100 ms after the
            // FULLSCREEN bit is cleared, so the bars hide again after the user reveals them.
            final View decorView = window.getDecorView();

            // LAYOUT_STABLE, LAYOUT_HIDE_NAVIGATION and LAYOUT_FULLSCREEN lay content out as if
            // the bars were hidden, so it does not jump when they appear. IMMERSIVE_STICKY makes
            // bars swiped in translucent and auto-hiding.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY   // 沉浸式-粘性
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION   // 隐藏导航栏
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;       // 全屏
            decorView.setSystemUiVisibility(uiOptions);
            // Setting this listener replaces any earlier one on the same decor view, so only the
            // latest call's listener reapplies the flags.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // A clear FULLSCREEN bit means the status bar is showing again; other
                    // visibility changes are ignored.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Same flags as uiOptions, written out again; change both together
                                // so the reapplied state matches the first one.
                                decorView.setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                                | View.SYSTEM_UI_FLAG_FULLSCREEN);
                            }
                        }, 100L);
                    }
                }
            });
            // 拓展区域到刘海区域
            if (hasNotch) {
                // layoutInDisplayCutoutMode exists only from API 28, hence the version check.
                if (Build.VERSION.SDK_INT >= 28) {
                    // Same read, edit and write of the window attributes as in setFullScreen;
                    // without setAttributes the mode would not apply.
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    window.setAttributes(lp);
                }
            }
        }

        /**
         * 设置状态栏颜色
         */
        public static void makeStatusBarTransparent(Activity activity) {
            // activity must be non-null here, unlike the other methods. setStatusBarColor only
            // takes effect with TRANSLUCENT_STATUS cleared and DRAWS_SYSTEM_BAR_BACKGROUNDS set,
            // hence the two calls before it.
            if (activity.isFinishing()) return;
            // getWindow may return null, in which case nothing changes.
            Window w = activity.getWindow();
            if (w == null) return;
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 设置状态栏背景为黑色
            w.setStatusBarColor(0xFF000000);
        }
    }
}
