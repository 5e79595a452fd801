/*
 * Wraps android.util.Log so every message is written under the fixed tag SqHttpDns. Messages are
 * written only while the shared static flag set by setDebug is true, so nothing is logged by
 * default.
 */
package com.galrotor.component.sqhttpdns.utils;

import android.util.Log;

/**
 * 类描述: 日志对接口
 */

public class Logger {
    public static final String TAG = "SqHttpDns" ;
    private static boolean debug = false;

    public static void setDebug(boolean debugSqHttpDns) {
        debug = debugSqHttpDns;
    }

    public static void i(String msg) {
        if (debug) {
            Log.i(TAG, msg);
        }
    }

    public static void d(String msg) {
        if (debug) {
            Log.d(TAG, msg);
        }
    }

    public static void w(String msg) {
        if (debug) {
            Log.w(TAG, msg);
        }
    }

    public static void e(String msg) {
        if (debug) {
            Log.e(TAG, msg);
        }
    }
}
