package com.tapsdk.tapad;

/**
 * Wraps a task so that the owner's {@code pendingTask} is set to null right before
 * the task itself executes.
 */
public final class ClearingRunnable implements Runnable {

    public final ScheduledTaskHolder owner;
    public final Runnable task;

    public ClearingRunnable(ScheduledTaskHolder owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public final void run() {
        // Cleared before running, so a task that schedules a new pendingTask keeps it.
        synchronized (owner) {
            owner.pendingTask = null;
        }
        task.run();
    }
}
