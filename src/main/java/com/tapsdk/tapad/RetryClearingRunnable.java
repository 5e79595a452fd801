/*
 * Wraps a retry action so that, when it runs, it first clears its scheduler's pending slot under
 * the scheduler's lock and then runs the action.
 */
package com.tapsdk.tapad;

public final class RetryClearingRunnable implements Runnable {

    public final RetryScheduler owner;
    public final Runnable delegate;

    public RetryClearingRunnable(RetryScheduler owner, Runnable action) {
        this.owner = owner;
        this.delegate = action;
    }

    @Override
    public final void run() {
        // Pending is cleared before delegate runs, so anything the delegate schedules is not wiped
        // afterwards.
        synchronized (owner) {
            owner.pending = null;
        }
        delegate.run();
    }
}
