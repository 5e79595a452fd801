/*
 * Stores, reads and deletes values in one private SharedPreferences file that every method here
 * shares. Each method first rejects a null context or an empty key, logs an error and returns
 * early: get returns null and contains returns false. put picks the typed setter from the runtime
 * class of the value, and get picks the typed getter from the class of the default. A value must
 * therefore be read back with a default of the same type it was written with, or SharedPreferences
 * throws ClassCastException. Every write goes through commit.
 */
package com.galrotor.component.sqhttpdns.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Set;

public class SPUtils {
    private static final String TAG = SPUtils.class.getSimpleName();
    /**
     * 保存在手机里面的文件名
     */
    private static final String SP_FILE_NAME = "sq_http_dns_file_data";

    /**
     * 保存指定的 key，value 值到 sp 文件
     */
    public static void put(Context context, String key, Object value) {
        Logger.i(TAG +"==> put(), key: " + key + ", value: " + value);
        if (context == null) {
            Logger.e(TAG +"==> put(), context 不能为空！");
            return;
        }

        if (TextUtils.isEmpty(key)) {
            Logger.e(TAG +"==> put(), key 不能为空！");
            return;
        }
        // MODE_PRIVATE limits the file to this app, and every call opens the same file name, so
        // all callers share one key namespace.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // A null value is stored as an empty string rather than removing the key, so contains
        // still returns true afterwards.
        if (value == null) {
            editor.putString(key, "");
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, such as Double or a Set, is stored as its toString text; for example
            // 2.5d becomes the string "2.5" and can only be read back as a String.
            editor.putString(key, value != null ? value.toString() : "");
        }

        // commit writes synchronously on the calling thread, and its boolean success result is
        // discarded here.
        editor.commit();
    }

    /**
     * 根据指定的 key 获取 value 值，如果获取不到就返回 defaultValue 缺省值。
     */
    public static Object get(Context context, String key, Object defaultValue) {
        Logger.i(TAG +"==> get(), key: " + key + ", defaultValue: " + defaultValue);
        if (context == null) {
            Logger.e(TAG +"==> get(), context 不能为空！");
            return null;
        }

        if (TextUtils.isEmpty(key)) {
            Logger.e(TAG +"==> get(), key 不能为空！");
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);

        // 根据默认值来确定返回值的类型
        if (defaultValue == null) {
            // With a null default the key is read as a String, giving an empty string when it is
            // absent, which matches how put stores a null value.
            return sharedPreferences.getString(key, "");
        }

        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        } else {
            // A default of any other type, such as Double, returns null even when put stored that
            // key as its string form.
            return null;
        }
    }

    /**
     * 移除指定的key
     */
    public static void remove(Context context, String key) {
        Logger.i(TAG + "==> remove(), key: " + key);
        if (context == null) {
            Logger.e(TAG +"==> remove(), context 不能为空！");
            return;
        }

        if (TextUtils.isEmpty(key)) {
            Logger.e(TAG +"==> remove(), key 不能为空！");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removing a key that is not present leaves the file unchanged.
        editor.remove(key);
        editor.commit();
    }

    /**
     * 清除所有数据
     */
    public static void clearAll(Context context) {
        Logger.i(TAG +"==> clearAll(), context: " + context);
        if (context == null) {
            Logger.e(TAG +"==> clearAll(), context 不能为空！");
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear wipes every key in this file, including keys written by other callers, but leaves
        // other preference files untouched.
        editor.clear();
        editor.commit();
    }

    /**
     * 查询指定的 key 是否存在
     */
    public static boolean contains(Context context, String key) {
        Logger.i(TAG +"==> contains(), key: " + key);

        if (context == null) {
            Logger.e(TAG +"==> contains(), context 不能为空！");
            return false;
        }

        if (TextUtils.isEmpty(key)) {
            Logger.e(TAG +"==> contains(), key 不能为空！");
            return false;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    /**
     * 移除所有指定的 key前缀的 数据。
     */
    public static void removeKeyByPrefix(Context context, String keyPrefix) {
        Logger.i(TAG + "==> removeKeyByPrefix(), keyPrefix: " + keyPrefix);
        if (context == null) {
            Logger.e(TAG +"==> removeKeyByPrefix(), context 不能为空！");
            return;
        }

        if (TextUtils.isEmpty(keyPrefix)) {
            Logger.e(TAG +"==> removeKeyByPrefix(), key 不能为空！");
            return;
        }

        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The editor only records removals, so the key set being iterated is not changed until
        // commit applies them all together.
        Set<String> allKeys = sharedPreferences.getAll().keySet();
        for (String key : allKeys) {
            // Matching is case-sensitive: with prefix "ip_", the keys "ip_a" and "ip_b" are
            // removed but "IP_c" stays.
            if (key.startsWith(keyPrefix)) {
                editor.remove(key);
                Logger.i(TAG + "==> removeKeyByPrefix(), 移除key: " + key);
            }
        }

        editor.commit();
    }
}
