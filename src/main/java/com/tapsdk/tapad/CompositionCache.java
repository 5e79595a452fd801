/*
 * Serves loads through one shared instance. A hit in the 20-entry LRU map is wrapped in a new task
 * that simply returns it. A load in flight stays in a map guarded by its own lock until the task's
 * own listeners remove it.
 */
package com.tapsdk.tapad;

import android.util.LruCache;

import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * Parsed compositions by cache key, and the loads running for a key, so one key is parsed once.
 */
public final class CompositionCache {
    public static final CompositionCache INSTANCE = new CompositionCache();

    public final LruCache<String, AnimationComposition> cache = new LruCache<>(20);
    public final HashMap<String, AsyncResultTask<AnimationComposition>> runningTasks = new HashMap<>();

    /**
     * A cached composition is handed back at once; a load already running for the key is shared;
     * otherwise the callable runs. A null key is never cached or shared.
     */
    public static AsyncResultTask<AnimationComposition> load(String key, Callable<Result<AnimationComposition>> callable) {
        final AnimationComposition cached = key == null ? null : INSTANCE.cache.get(key);
        if (cached != null) {
            return new AsyncResultTask<>(() -> new Result<>(cached));
        }
        // The lookup and the insert happen under one lock, so two threads asking for the same key
        // at the same moment get the same task instead of two parses.
        synchronized (INSTANCE.runningTasks) {
            AsyncResultTask<AnimationComposition> running = key == null ? null : INSTANCE.runningTasks.get(key);
            if (running != null) {
                return running;
            }
            AsyncResultTask<AnimationComposition> task = new AsyncResultTask<>(callable);
            if (key != null) {
                INSTANCE.runningTasks.put(key, task);
                // Removing the entry on either outcome means a later load for this key checks the
                // LRU map and then starts a new task, so a failed key can be retried.
                task.addSuccessListener(composition -> INSTANCE.forget(key));
                task.addFailureListener(error -> INSTANCE.forget(key));
            }
            return task;
        }
    }

    public void forget(String key) {
        synchronized (runningTasks) {
            runningTasks.remove(key);
        }
    }
}
