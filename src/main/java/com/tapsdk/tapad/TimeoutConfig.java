/*
 * Returns the timeout from the global config, or 5000 ms when that config is null.
 */
package com.tapsdk.tapad;

public final class TimeoutConfig {
    public static long getTimeoutMillis() {
        GlobalConfigManager configManager = GlobalConfigManager.InstanceHolder.INSTANCE;
        return configManager.config != null ? configManager.config.timeoutMillis : 5000L;
    }
}
