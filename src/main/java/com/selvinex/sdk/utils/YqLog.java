/*
 * Thin logging front over android.util.Log at debug, info and error levels, with the default tag
 * used by the one-argument forms.
 */
package com.selvinex.sdk.utils;

import android.util.Log;

/**
 * The wrapper's log, under the tag "YqSDK" unless one is given.
 */
public class YqLog {

    private static final String TAG = "YqSDK";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf lets a null message log as the text "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
