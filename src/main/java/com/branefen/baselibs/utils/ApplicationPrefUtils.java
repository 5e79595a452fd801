/*
 * Two private preference files. The helpers here always use the main file; account data is read
 * and written only through getAccountPreferences. Writes use apply, so they return at once and
 * reach disk in the background. A read in the same process right after a write still sees the new
 * value.
 */
package com.branefen.baselibs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's preferences: the default file for login state and flags, and a separate file for the
 * saved accounts.
 */
public class ApplicationPrefUtils {
    private static final String PREFS_FILE = "sq_h5_sdk_prefs";
    private static final String ACCOUNT_PREFS_FILE = "sq_h5_sdk_accounts";

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
    }

    /**
     * Callers use this file directly; none of the get/set helpers below touch it.
     */
    public static SharedPreferences getAccountPreferences(Context context) {
        return context.getSharedPreferences(ACCOUNT_PREFS_FILE, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return getSharedPreferences(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        getSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getSharedPreferences(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        getSharedPreferences(context).edit().putBoolean(key, value).apply();
    }

    /**
     * Removing a missing key does nothing.
     */
    public static void remove(Context context, String key) {
        getSharedPreferences(context).edit().remove(key).apply();
    }
}
