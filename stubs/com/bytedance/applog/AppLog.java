/*
 * Unlike the real AppLog, which uploads events to its analytics service, calls here only append to
 * EVENTS, go to logcat and reach the configured logger.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ByteDance's analytics SDK AppLog (com.bytedance.applog): a small working
 * replacement that records what it is given, in {@link #EVENTS}, and logs it.
 */
public class AppLog {
    private static final String TAG = "AppLogStandIn";
    /** Every call, as "name payload", in order. */
    public static final List<String> EVENTS = new ArrayList<>();
    private static InitConfig config;

    public static void setEncryptAndCompress(boolean enable) {
        record("setEncryptAndCompress", String.valueOf(enable));
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
        record("init", initConfig.toString());
    }

    public static void init(Context context, InitConfig initConfig, android.app.Activity activity) {
        init(context, initConfig);
    }

    public static void onEventV3(String event, JSONObject params) {
        record(event, String.valueOf(params));
    }

    public static void onResume(Context context) {
        record("onResume", context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("onPause", context.getClass().getSimpleName());
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID", id);
    }

    public static synchronized void record(String name, String payload) {
        String line = name + " " + payload;
        EVENTS.add(line);
        Log.i(TAG, line);
        if (config != null && config.logger != null) {
            config.logger.log(line, null);
        }
    }
}
