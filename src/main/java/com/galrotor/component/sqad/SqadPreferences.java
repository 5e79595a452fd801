/*
 * Stores the personalization flag in a private SharedPreferences file and keeps a static in-memory
 * copy that is loaded on the first read. An unset flag, or a null context, reads as enabled.
 * Writes update memory and disk together, skip a value equal to the cached one, and can notify the
 * registered listener.
 */
package com.galrotor.component.sqad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SQAD Preferences
 */
final class SqadPreferences {

    private static final String PREFERENCES_NAME = "sqad";
    private static final String PREFERENCES_KEY_IS_PERSONALIZED = "is_personalized";

    /**
     * Null means the flag has not been loaded from disk or set yet.
     */
    private static Boolean isPersonalizedEnabled;
    private static OnSqadPersonalizedStateChangedListener personalizedStateChangedListener;

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    static void setPersonalizedStateChangedListener(OnSqadPersonalizedStateChangedListener listener) {
        personalizedStateChangedListener = listener;
    }

    static boolean isPersonalizedEnabled(Context context) {
        if (context == null) {
            return true;
        }

        if (isPersonalizedEnabled == null) {
            isPersonalizedEnabled = getSharedPreferences(context).getBoolean(PREFERENCES_KEY_IS_PERSONALIZED, true);
        }

        return isPersonalizedEnabled;
    }

    static void setPersonalizedEnabled(Context context, boolean enable, boolean launchEvent) {
        if (context == null) {
            return;
        }
        // When the cache is still null the write always goes through, even if disk already holds
        // the same value.
        if (isPersonalizedEnabled != null && isPersonalizedEnabled == enable) {
            return;
        }

        isPersonalizedEnabled = enable;
        // apply() writes to disk asynchronously, but the in-memory field is already updated, so
        // reads in this process see the new value at once.
        getSharedPreferences(context).edit().putBoolean(PREFERENCES_KEY_IS_PERSONALIZED, enable).apply();
        // The listener is called without a null check, so one must be registered before a call
        // passes launchEvent as true.
        if (launchEvent) {
            personalizedStateChangedListener.onPersonalizedStateChanged(enable);
        }
    }
}
