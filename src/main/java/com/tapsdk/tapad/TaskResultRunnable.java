/*
 * Delivers a task's result once it is set: a non-null value goes to the success listeners, and
 * otherwise the error goes to the failure listeners.
 */
package com.tapsdk.tapad;

import java.util.ArrayList;

/**
 * Hands a finished task's value to its success listeners, or its error to its failure listeners.
 * Runs on the main thread.
 */
public final class TaskResultRunnable implements Runnable {
    public final AsyncResultTask task;

    public TaskResultRunnable(AsyncResultTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        Result result = task.result;
        // While no result is set, nothing is delivered.
        if (result == null) {
            return;
        }
        // Copied under the task's lock, so listeners may remove themselves while being called.
        ArrayList<ResultListener> listeners;
        synchronized (task) {
            listeners = new ArrayList<>(result.value != null ? task.successListeners : task.failureListeners);
        }
        for (ResultListener listener : listeners) {
            // A result whose value is null counts as a failure, so its error is passed on even
            // when that error is null as well.
            listener.onResult(result.value != null ? result.value : result.error);
        }
    }
}
