/*
 * Walks ContextWrapper base contexts to reach an Activity, and checks whether an activity is still
 * usable for showing UI.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Finds the activity behind a context and tells whether one can still show anything.
 */
public final class ActivityUtils {
    /** The activity the context is or wraps, or null. */
    public static Activity findActivity(Context context) {
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            // A wrapper whose base is itself would loop forever, so it ends the walk; a null base
            // ends the loop and gives null.
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                return null;
            }
            context = base;
        }
        return null;
    }

    /** True for no activity, or one finishing or destroyed. */
    public static boolean isInvalid(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
