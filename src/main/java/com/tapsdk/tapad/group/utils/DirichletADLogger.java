/*
 * Writes debug and error lines under one fixed tag. String.valueOf turns a null message into the
 * text null before it is logged.
 */
package com.tapsdk.tapad.group.utils;

import android.util.Log;

/**
 * The mediation's log.
 */
public final class DirichletADLogger {

    private static final String TAG = "DirichletAD";

    private DirichletADLogger() {
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
