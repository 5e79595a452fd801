/*
 * Thin wrapper over SharedPreferences in which every call names its file, so callers keep separate
 * files apart. Each read or write reopens the file by name through sp and relies on the platform's
 * per-name cache.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写，db 为文件名
 */
public class DBUtil {

    private static SharedPreferences sp(Context context, String db) {
        // MODE_PRIVATE keeps the file readable by this app only.
        return context.getSharedPreferences(db, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String db, String key, boolean def) {
        return sp(context, db).getBoolean(key, def);
    }

    public static void setBoolean(Context context, String db, String key, boolean value) {
        // apply writes to disk in the background, but a read made afterwards in this process
        // already sees the new value.
        sp(context, db).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String db, String key) {
        // A missing key reads as "", so an absent value and a stored empty string look the same.
        return sp(context, db).getString(key, "");
    }

    public static void setString(Context context, String db, String key, String value) {
        sp(context, db).edit().putString(key, value).apply();
    }

    public static int getInteger(Context context, String db, String key) {
        return getInteger(context, db, key, 0);
    }

    public static int getInteger(Context context, String db, String key, int def) {
        return sp(context, db).getInt(key, def);
    }

    public static void setInteger(Context context, String db, String key, int value) {
        sp(context, db).edit().putInt(key, value).apply();
    }
}
