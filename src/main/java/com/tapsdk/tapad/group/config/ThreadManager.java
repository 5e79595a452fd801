/*
 * Runs mediation background work on a single shared cached thread pool whose threads are daemons
 * named "dirichlet-worker".
 */
package com.tapsdk.tapad.group.config;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Background work of the mediation: requests, device facts, ranking scripts.
 */
public final class ThreadManager {

    /**
     * A cached pool has no upper bound on its thread count and reuses idle threads. Daemon threads
     * do not keep the JVM alive, and every thread gets the same name.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "dirichlet-worker");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadManager() {
    }

    public static void asyncExecute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Exposes the shared pool itself, so shutting it down through this handle stops asyncExecute
     * for the whole process.
     */
    public static ExecutorService executor() {
        return EXECUTOR;
    }
}
