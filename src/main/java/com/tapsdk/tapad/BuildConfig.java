package com.tapsdk.tapad;

/**
 * Marks TapAd's own ad SDK as packaged; the mediation's capability detector reads its version.
 */
public final class BuildConfig {
    public static final String SDK_VERSION_NAME = "5.1.2.4";

    private BuildConfig() {
    }
}
