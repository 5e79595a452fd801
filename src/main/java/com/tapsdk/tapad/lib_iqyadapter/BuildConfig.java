package com.tapsdk.tapad.lib_iqyadapter;

/**
 * Marks the adapter as packaged; the mediation's capability detector reads its version.
 */
public final class BuildConfig {
    public static final String VERSION_NAME = "5.1.2.4";

    private BuildConfig() {
    }
}
