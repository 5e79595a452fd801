/*
 * Receives the load result of the controller created to replace the current reward ad. On success,
 * both controllers go to current.commitChangeAd. On failure, it acts only when
 * current.releasePendingChange confirms next is still the pending replacement, then releases next
 * and reports the failure.
 */
package com.tapsdk.tapad;

/**
 * Load result of the replacement ad asked for by onChangeAd: a loaded one is swapped in, a failed
 * one is dropped and the runtime told.
 */
public final class ChangeAdCallback implements RewardAdController.LoadListener {
    public final RewardAdController current;
    public final RewardAdController next;

    public ChangeAdCallback(RewardAdController current, RewardAdController next) {
        this.current = current;
        this.next = next;
    }

    @Override
    public final void onLoaded(RewardAdController controller) {
        current.commitChangeAd(next, controller);
    }

    @Override
    public final void onLoadFailed(Exception error, boolean retryable) {
        if (current.releasePendingChange(next)) {
            next.release();
            String message = error != null && error.getMessage() != null ? error.getMessage() : "";
            // A CodedException keeps its own code; any other error reports 100003, with its
            // message or an empty one.
            current.notifyChangeAdResult(false, error instanceof CodedException ? ((CodedException) error).code : 100003, message);
        }
    }
}
