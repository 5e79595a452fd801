/*
 * A Runnable that keeps its activity and, when run, switches the window to full screen through
 * ViewUtils.WindowUtils, unless the activity is finishing or has no window.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.Window;

/**
 * Posted on the decor view: hides the system bars of a full-screen ad activity once its window
 * is set up.
 */
public final class FullscreenDecorTask implements Runnable {
    public final Activity activity;

    public FullscreenDecorTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        Window window = activity.getWindow();
        if (!activity.isFinishing() && window != null) {
            ViewUtils.WindowUtils.setFullScreen(activity, true);
        }
    }
}
