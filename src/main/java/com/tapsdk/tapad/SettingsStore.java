/*
 * Wraps two SharedPreferences files behind a singleton, chosen by scope. Reads fetch the raw
 * stored value and coerce it to the requested type. Writes store Integers as ints and everything
 * else as text, applied asynchronously. Every access needs AppContextHolder.context: read returns
 * null without it, while writes and removes throw.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's persisted key/value store in two scopes: 1 for settings that outlive the session, 2
 * for cached state (session ids, cached splash answers). Values are strings or integers.
 */
public final class SettingsStore {
    private static final SettingsStore INSTANCE = new SettingsStore();

    /**
     * Volatile so that a value set by init on one thread is seen on other threads.
     */
    public volatile boolean debugEnabled;

    public static SettingsStore getInstance() {
        return INSTANCE;
    }

    /** Reads the debug switch once the context is known. */
    public void init() {
        // Read from scope 1. A missing key or an unreadable value leaves debug off.
        Boolean debug = read("debug_enabled", Boolean.class, 1);
        debugEnabled = debug != null && debug;
    }

    private static SharedPreferences prefs(int scope) {
        Context context = AppContextHolder.context;
        if (context == null) {
            throw new IllegalStateException("SDK context not set");
        }
        // Any scope other than 1 selects the cache file, so 0 or 3 behave like 2.
        return context.getSharedPreferences(scope == 1 ? "tapad_settings" : "tapad_cache", Context.MODE_PRIVATE);
    }

    /** The value as type (String, Integer, Long or Boolean), or null when absent or of another type. */
    @SuppressWarnings("unchecked")
    public <T> T read(String key, Class<T> type, int scope) {
        Object value;
        try {
            // getAll returns the stored object whatever its type, so both a key saved with putInt
            // and one saved as text can be read.
            value = prefs(scope).getAll().get(key);
        } catch (IllegalStateException e) {
            return null;
        }
        // A value of the matching type is returned unchanged. For example, an int stored via
        // saveKeyValue is read back as an Integer.
        if (value == null || type.isInstance(value)) {
            return (T) value;
        }
        String text = String.valueOf(value);
        try {
            if (type == String.class) {
                return (T) text;
            } else if (type == Integer.class) {
                // Otherwise the value's text is converted and trimmed: " 42 " read as Integer
                // gives 42, and "abc" gives null.
                return (T) Integer.valueOf(text.trim());
            } else if (type == Long.class) {
                return (T) Long.valueOf(text.trim());
            } else if (type == Boolean.class) {
                // Only "1" or "true", in any case, counts as true; any other text gives false, not
                // null.
                return (T) Boolean.valueOf("1".equals(text.trim()) || "true".equalsIgnoreCase(text.trim()));
            }
        } catch (NumberFormatException ignored) {
        }
        // Any other requested type, or a failed number parse, gives null.
        return null;
    }

    public void write(String key, String value, int scope) {
        prefs(scope).edit().putString(key, value).apply();
    }

    public void putString(String key, String value, int scope) {
        write(key, value, scope);
    }

    /** Stores an Integer as an int and anything else as its text. */
    public void saveKeyValue(String key, Object value, int scope) {
        // Integers keep their int type. A Long or a Boolean is stored as text and read back by
        // parsing.
        if (value instanceof Integer) {
            prefs(scope).edit().putInt(key, (Integer) value).apply();
        } else {
            write(key, String.valueOf(value), scope);
        }
    }

    public void put(String key, Object value, int scope) {
        saveKeyValue(key, value, scope);
    }

    public void remove(String key, int scope) {
        prefs(scope).edit().remove(key).apply();
    }
}
