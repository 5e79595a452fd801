/*
 * Static front for the personalized-ad switch that passes every read, write and listener change on
 * to SqadPreferences, together with the caller's context.
 */
package com.galrotor.component.sqad;

import android.content.Context;

/**
 * 个性化广告开关，保存在本地
 */
public final class Sqad {

    private Sqad() {
    }

    /**
     * The value is read through SqadPreferences on each call; nothing is kept in this class.
     */
    public static boolean isPersonalizedEnabled(Context context) {
        return SqadPreferences.isPersonalizedEnabled(context);
    }

    /**
     * Stores the switch without firing the change event; the caller applies the change itself.
     */
    public static void setPersonalizedEnabled(Context context, boolean enable) {
        // Same as the three-argument form with launchEvent false.
        SqadPreferences.setPersonalizedEnabled(context, enable, false);
    }

    /**
     * With launchEvent, a changed value is also handed to the listener, which must be set.
     */
    public static void setPersonalizedEnabled(Context context, boolean enable, boolean launchEvent) {
        SqadPreferences.setPersonalizedEnabled(context, enable, launchEvent);
    }

    public static void setPersonalizedStateChangedListener(OnSqadPersonalizedStateChangedListener listener) {
        SqadPreferences.setPersonalizedStateChangedListener(listener);
    }
}
