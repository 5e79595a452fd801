/*
 * Starts a Callable at once on the network executor and returns a Task that records its outcome.
 * Callbacks subscribed before completion are queued and then run on the executor thread when the
 * call ends. Callbacks subscribed after completion run immediately on the subscriber's own thread.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs a call on the network executor; subscribers get its result or failure once it ends
 * (at once when it already has).
 */
public final class AsyncRunner {
    public static <T> Task<T> submit(Callable<T> callable) {
        final Task<T> task = new Task<>();
        TaskExecutor.networkExecutor.execute(() -> {
            try {
                // A null result with no exception still counts as success.
                task.complete(callable.call(), null);
            } catch (Exception e) {
                task.complete(null, e);
            }
        });
        return task;
    }

    public static final class Task<T> {
        private final List<RequestTask.Callback> callbacks = new ArrayList<>();
        private boolean done;
        private T result;
        private Exception error;

        void complete(T result, Exception error) {
            List<RequestTask.Callback> waiting;
            synchronized (this) {
                this.done = true;
                this.result = result;
                this.error = error;
                // The waiting callbacks are copied and cleared under the lock, so they run outside
                // it and a late subscriber cannot be delivered twice.
                waiting = new ArrayList<>(callbacks);
                callbacks.clear();
            }
            for (RequestTask.Callback callback : waiting) {
                deliver(callback);
            }
        }

        public void subscribe(RequestTask.Callback callback) {
            synchronized (this) {
                if (!done) {
                    callbacks.add(callback);
                    return;
                }
            }
            // done being true means result and error were set under the same lock, so delivering
            // outside the lock reads the final values.
            deliver(callback);
        }

        private void deliver(RequestTask.Callback callback) {
            // The branch is chosen by error alone, so a recorded exception always goes to onError.
            if (error != null) {
                callback.onError(error);
            } else {
                callback.onSuccess(result);
            }
        }
    }
}
