/*
 * One shared instance keeps the config last passed to init and starts a global config fetch for
 * it. The two nested interfaces only give the result callbacks fixed names.
 */
package com.tapsdk.tapad;

import android.content.Context;

/**
 * Holds the config the SDK was initialised with and fetches the global config for it.
 */
public final class TapAdManager {
    private static final TapAdManager INSTANCE = new TapAdManager();

    /**
     * Volatile, so a config stored by init on one thread is seen by readers on others; it is null
     * until init runs.
     */
    public volatile TapAdConfig tapAdConfig;

    public static TapAdManager get() {
        return INSTANCE;
    }

    /** Keeps the config and starts the global config fetch in the background. */
    public void init(Context context, TapAdConfig config) {
        // Stored before the fetch starts, so it is already set while the fetch runs.
        this.tapAdConfig = config;
        GlobalConfigManager.InstanceHolder.INSTANCE.fetchConfigAsync(config, false)
                .subscribe(new AdLoadCallbackAdapter(null));
    }

    public interface ConfigCallback extends TaskExecutor.ResultCallback<GlobalConfigResult> {
    }

    public interface TapAdResultCallback<T> extends TaskExecutor.ResultCallback<T> {
    }
}
