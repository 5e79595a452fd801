/*
 * One process-wide table of started APK download tasks.
 */
package com.tapsdk.tapad;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The started APK downloads by task key.
 */
public final class DownloadTaskRegistry {
    public final ConcurrentHashMap<String, ApkDownloadTask> tasks = new ConcurrentHashMap<>();

    /**
     * The nested holder creates INSTANCE on its first access, a lazy singleton that needs no
     * locking.
     */
    public static final class Holder {
        public static final DownloadTaskRegistry INSTANCE = new DownloadTaskRegistry();
    }
}
