/*
 * Keeps one process-wide context, preferring the application context so that no activity is held
 * by the static field.
 */
package com.tapsdk.tapad;

import android.content.Context;

/**
 * The application context the SDK was initialised with.
 */
public final class AppContextHolder {
    public static volatile Context context;

    public static void setContext(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }
}
