/*
 * Puts android.util.Log behind two process-wide switches. Every public method, the print* aliases
 * included, ends in a tag-taking d/i/w/e method or a Throwable variant, and each of these asks
 * loggable before calling Log. setDebug and setDebugLevel may be called at any time and affect all
 * later calls. Messages pass through String.valueOf, so a null message logs as "null" rather than
 * throwing.
 */
package com.branefen.baselibs.utils;

import android.util.Log;

/**
 * Log helper of the base libraries: every call logs under its tag, and only when debugging is on
 * and the level is at or below that call's priority.
 */
public class Logger {
    public static final String TAG = "SQGamesSDK";

    /**
     * On by default, so everything from VERBOSE up is logged until setDebug(false) is called.
     */
    private static boolean DEBUG = true;

    /**
     * Lowest priority that is still logged; the Log constants rise from VERBOSE to ERROR, which is
     * why loggable uses <=.
     */
    private static int LOG_LEVEL = Log.VERBOSE;

    public static void setDebug(boolean isDebug) {
        DEBUG = isDebug;
    }

    /**
     * Takes android.util.Log priorities, e.g. Log.WARN drops d and i and keeps w and e.
     */
    public static void setDebugLevel(int level) {
        LOG_LEVEL = level;
    }

    private static boolean loggable(int priority) {
        // Example: with LOG_LEVEL at Log.INFO (4), a d call (DEBUG, 3) fails 4 <= 3 and is
        // dropped, while e (ERROR, 6) passes.
        return DEBUG && LOG_LEVEL <= priority;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (loggable(Log.DEBUG)) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (loggable(Log.INFO)) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (loggable(Log.WARN)) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (loggable(Log.ERROR)) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg, Throwable tr) {
        if (loggable(Log.DEBUG)) {
            Log.d(TAG, String.valueOf(msg), tr);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (loggable(Log.WARN)) {
            Log.w(TAG, String.valueOf(msg), tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (loggable(Log.ERROR)) {
            Log.e(TAG, String.valueOf(msg), tr);
        }
    }

    public static void printLog(String tag, String msg) {
        i(tag, msg);
    }

    public static void printDebugLog(String tag, String msg) {
        d(tag, msg);
    }

    public static void printErrorLog(String tag, String msg) {
        e(tag, msg);
    }
}
