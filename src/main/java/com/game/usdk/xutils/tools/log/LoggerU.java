/*
 * Sends each message to android.util.Log under the one fixed tag, and drops it unless DEBUG is on
 * and the message's priority is at or above LOG_LEVEL. LOG_LEVEL starts at INFO and is changed
 * through setDebugLevel.
 */
package com.game.usdk.xutils.tools.log;

import android.util.Log;

public class LoggerU {
    public static final String TAG = "GameUSDK";

    private static boolean DEBUG = true;

    //默认值打印级别为Info
    private static int LOG_LEVEL = Log.INFO;

    public static void setDebug(boolean isDebug) {
    }

    public static void setDebugLevel(int level) {
        // Android priorities rise from VERBOSE (2) to ERROR (6), so setting WARN lets only the w
        // and e calls through and silences v, d and i.
        LoggerU.LOG_LEVEL = level;
    }

    public static void v(String string) {
        if (DEBUG && LOG_LEVEL <= Log.VERBOSE) {
            Log.v(TAG, string);
        }
    }

    public static void d(String string) {
        if (DEBUG && LOG_LEVEL <= Log.DEBUG) {
            Log.d(TAG, string);
        }
    }

    public static void i(String string) {
        if (DEBUG && LOG_LEVEL <= Log.INFO) {
            Log.i(TAG, string);
        }
    }

    public static void w(String string) {
        if (DEBUG && LOG_LEVEL <= Log.WARN) {
            Log.w(TAG, string);
        }
    }

    public static void e(String string) {
        if (DEBUG && LOG_LEVEL <= Log.ERROR) {
            Log.e(TAG, string);
        }
    }

    public static void e(String string, Throwable e) {
        if (DEBUG && LOG_LEVEL <= Log.ERROR) {
            Log.e(TAG, string, e);
        }
    }
}
