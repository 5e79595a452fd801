/*
 * An eager, process-wide singleton. While its volatile dirichletAdConfig is null,
 * DirichletAdNative.load fails with ERROR_NOT_INIT. createAdNative builds a new loader on every
 * call.
 */
package com.tapsdk.tapad.group;

import android.app.Activity;

/**
 * Holds the mediation's init config and makes the loaders.
 */
public final class DirichletAdManager {

    private static final DirichletAdManager INSTANCE = new DirichletAdManager();

    public volatile DirichletAdConfig dirichletAdConfig;

    private DirichletAdManager() {
    }

    public static DirichletAdManager get() {
        return INSTANCE;
    }

    public DirichletAdNative createAdNative(Activity activity) {
        return new DirichletAdNative(activity);
    }
}
