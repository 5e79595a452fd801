/*
 * Shows an account name in a toast-like overlay added straight to the activity's WindowManager. It
 * is centred horizontally near the top and removes itself after 3 seconds. A static weak reference
 * keeps the latest overlay so that the next show() first removes the old one. The view and its
 * layout parameters are built on the calling thread, but adding and removing happen on the UI
 * thread.
 */
package com.lanrato.h5gamessdk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.branefen.baselibs.utils.ResourceMan;
import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.base.common.util.ScreenUtils;

import java.lang.ref.WeakReference;

public class WelcomeToast {
    /**
     * Weak, so an overlay that has been removed can be collected; get() may then return null,
     * which tryHideWelcomeToast accepts.
     */
    private static WeakReference<View> lastWelcomeToast = null;

    /**
     * The lock covers only the building step; the add and remove run later inside the posted
     * Runnable.
     */
    public synchronized static void show(final Activity activity, final String account) {
        final WindowManager windowManager = activity.getWindowManager();
        Context resourceContext = ResourceUtils.createDefaultFontSizeConfigurationContext(activity);
        final View view = LayoutInflater.from(resourceContext).inflate(ResourceMan.getLayoutId(resourceContext, "sq_h5_sdk_toast_welcome_layout"), null);
        TextView textViewAccount = view.findViewById(ResourceMan.getResourceId(activity, "text_welcome_account"));

        textViewAccount.setText(account);

        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.START | Gravity.TOP;
        params.packageName = activity.getPackageName();
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = android.R.style.Animation_Toast;
        // On newer APIs, the overlay ignores insets and may draw into short-edge cutouts, so its
        // position is measured from the real screen edge.
        if (Build.VERSION.SDK_INT >= 30) {
            params.setFitInsetsIgnoringVisibility(true);
        }
        if (Build.VERSION.SDK_INT >= 28) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Touches pass through and focus never moves to the overlay, so the window underneath
        // keeps its input.
        params.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        Point point = new Point();
        windowManager.getDefaultDisplay().getRealSize(point);

        // Measures the natural width before attaching; for example, a real width of 1080 and a
        // measured width of 400 give x = 540 - 200 = 340.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        final int measuredWidth = view.getMeasuredWidth();
        // center horizontally on the real screen width
        params.x = point.x/2 - measuredWidth/2;
        // Sits 56dp from the top, which is 168px at 3x density.
        params.y = ScreenUtils.dp2px(activity, 56);


        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removes any earlier toast that is still attached, so only one shows at a
                    // time.
                    if (lastWelcomeToast != null) {
                        View lastView = lastWelcomeToast.get();
                        tryHideWelcomeToast(windowManager, lastView);
                    }
                    lastWelcomeToast = new WeakReference<>(view);
                    windowManager.addView(view, params);
                    // If a newer toast has already removed this one, its parent is null and the
                    // delayed hide does nothing.
                    view.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            tryHideWelcomeToast(windowManager, view);
                        }
                    }, 3000);
                } catch (Exception e) {
                    // Any failure, including one from addView, is printed and swallowed, and the
                    // toast is not shown.
                    e.printStackTrace();
                }
            }
        });
    }

    private static void tryHideWelcomeToast(WindowManager windowManager, View lastView) {
        // The parent check skips views that were never attached or were already removed, so a view
        // is never removed twice.
        if (lastView != null && lastView.getParent() != null) {
            windowManager.removeViewImmediate(lastView);
        }
    }
}
