/*
 * Sends info, warning and debug messages to android.util.Log under one fixed tag, so this module's
 * output can be filtered together.
 */
package com.lanrato.gamessdk.modules;

import android.util.Log;

/**
 * gamessdk 模块的日志
 */
public class SDKLogger {
    private static final String TAG = "GamesSDK";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
