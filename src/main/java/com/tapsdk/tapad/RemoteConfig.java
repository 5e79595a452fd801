/*
 * Reads server switches from SettingsStore under an "exp_" prefix and falls back to the caller's
 * default when nothing is stored.
 */
package com.tapsdk.tapad;

/**
 * The server's switches. The global config's experiments are stored as exp_&lt;name&gt; (see
 * GlobalConfigManager.reportExperiments); a switch not sent reads as the default.
 */
public final class RemoteConfig {

    public static <T> T get(String key, Class<T> type, T defaultValue) {
        // Example: get("foo", Boolean.class, false) reads "exp_foo".
        T value = SettingsStore.getInstance().read("exp_" + key, type, 1);
        return value != null ? value : defaultValue;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        Boolean value = get(key, Boolean.class, null);
        return value != null ? value : defaultValue;
    }

    /** The switch's number, or null when it was not sent. */
    public static Integer getInteger(String key) {
        // There is no default here, so callers must handle null.
        return get(key, Integer.class, null);
    }
}
