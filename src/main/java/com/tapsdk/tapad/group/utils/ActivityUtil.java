/*
 * Treats an activity as usable only when it exists and is neither finishing nor destroyed; the
 * negative form simply inverts this.
 */
package com.tapsdk.tapad.group.utils;

import android.app.Activity;

/**
 * Whether an activity can still show something.
 */
public final class ActivityUtil {

    private ActivityUtil() {
    }

    public static boolean isActivityAlive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityNotAlive(Activity activity) {
        return !isActivityAlive(activity);
    }
}
