/*
 * Reads and writes single values in a preference file named by the caller, opened in private mode
 * on each call. Missing keys give "", 0 or false rather than null. Setters use apply, so they
 * return before the value reaches disk. Reading a key with a getter of a different type than it
 * was stored with throws ClassCastException.
 */
package com.branefen.baselibs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small values kept in named preference files.
 */
public class DBUtil {

    /**
     * The same file name always returns the same SharedPreferences object, so repeated calls are
     * cheap.
     */
    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    /** "" when absent. */
    public static String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    public static void setString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    /** 0 when absent. */
    public static long getLong(Context context, String file, String key) {
        return prefs(context, file).getLong(key, 0L);
    }

    public static void setLong(Context context, String file, String key, long value) {
        prefs(context, file).edit().putLong(key, value).apply();
    }

    /** 0 when absent. */
    public static int getInteger(Context context, String file, String key) {
        // A key written with setLong cannot be read here; getInt throws ClassCastException for it.
        return prefs(context, file).getInt(key, 0);
    }

    /** false when absent. */
    public static boolean getBoolean(Context context, String file, String key) {
        return prefs(context, file).getBoolean(key, false);
    }

    public static void setBoolean(Context context, String file, String key, boolean value) {
        prefs(context, file).edit().putBoolean(key, value).apply();
    }
}
