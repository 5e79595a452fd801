/*
 * Wraps one named private SharedPreferences file so that reads and writes swallow exceptions.
 * getSP builds a fresh wrapper on each call from the SDK's app context, so callers must check the
 * result for null. Reads fall back to the given default. Writes go through apply, so the in-memory
 * value changes at once and the disk write happens later.
 */
package com.tapsdk.tapad.group.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapsdk.tapad.AppContextHolder;

import java.util.HashSet;
import java.util.Set;

/**
 * SharedPreferences of the app context that never throw: a read that fails gives the default, a
 * failed write is dropped. getSP gives null before the SDK has a context.
 */
public final class SafeSP {

    private final SharedPreferences prefs;

    private SafeSP(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static SafeSP getSP(String name) {
        Context context = AppContextHolder.context;
        if (context == null) {
            return null;
        }
        return new SafeSP(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    /**
     * A key stored under another type makes getInt throw ClassCastException. For example, a key
     * holding the string "5" returns def here.
     */
    public int getInt(String key, int def) {
        try {
            return prefs.getInt(key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public void putInt(String key, int value) {
        try {
            prefs.edit().putInt(key, value).apply();
        } catch (Exception ignored) {
        }
    }

    public String getString(String key, String def) {
        try {
            return prefs.getString(key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public void putString(String key, String value) {
        try {
            prefs.edit().putString(key, value).apply();
        } catch (Exception ignored) {
        }
    }

    public boolean getBoolean(String key, boolean def) {
        try {
            return prefs.getBoolean(key, def);
        } catch (Exception e) {
            return def;
        }
    }

    public void putBoolean(String key, boolean value) {
        try {
            prefs.edit().putBoolean(key, value).apply();
        } catch (Exception ignored) {
        }
    }

    /** A copy, so callers may change it. */
    public Set<String> getStringSet(String key, Set<String> def) {
        try {
            // Reading with null rather than def lets a stored set be copied, while def itself is
            // returned as is, uncopied.
            Set<String> value = prefs.getStringSet(key, null);
            return value == null ? def : new HashSet<>(value);
        } catch (Exception e) {
            return def;
        }
    }

    public void putStringSet(String key, Set<String> value) {
        try {
            prefs.edit().putStringSet(key, value).apply();
        } catch (Exception ignored) {
        }
    }

    public void remove(String key) {
        try {
            prefs.edit().remove(key).apply();
        } catch (Exception ignored) {
        }
    }
}
