/*
 * Runs background tasks through one process-wide instance. getINSTANCE lazily builds it with
 * double-checked locking on the volatile field, and executeAsync silently drops a null Runnable
 * and queues any other onto an executor created on first use.
 */
package com.galrotor.component.sqhttpdns.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class AsyncUtils {
    private static volatile AsyncUtils INSTANCE = null;
    private Executor executor;

    public static AsyncUtils getINSTANCE() {
        if (INSTANCE == null) {
            synchronized (AsyncUtils.class){
                if (INSTANCE == null){
                    INSTANCE = new AsyncUtils();
                }
            }
        }
        return INSTANCE;
    }

    private AsyncUtils() {}

    public void executeAsync(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (executor == null) {
            // A single worker thread runs the queued tasks one at a time, in the order they were
            // submitted.
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(runnable);
    }
}
