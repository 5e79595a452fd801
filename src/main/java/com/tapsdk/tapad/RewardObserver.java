/*
 * Takes a verification result on any thread and reposts it through TaskExecutor to the main
 * thread, where the RewardResultHandler stores it.
 */
package com.tapsdk.tapad;

/**
 * Hands the outcome of a reward verification to its handler on the main thread.
 */
public final class RewardObserver {
    public final RewardResultHandler handler;

    public RewardObserver(RewardResultHandler handler) {
        this.handler = handler;
    }

    public final void onResult(boolean verified) {
        TaskExecutor.runOnMain(() -> handler.onResult(verified));
    }
}
