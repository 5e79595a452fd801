/*
 * One delayed show attempt queued by start(). It exits once the controller is stopped or a capsule
 * exists. On success it starts the countdown, or sends the finish callback if time is already up.
 */
package com.tapsdk.tapad.group.ads;

public final class ShowRetryTask implements Runnable {
    public final CapsuleOverlayController owner;

    public ShowRetryTask(CapsuleOverlayController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // All retries are queued together, so later ones normally exit here once an earlier
        // attempt succeeds.
        if (owner.destroyed || owner.capsuleView != null) {
            return;
        }
        if (owner.tryShowCapsule()) {
            if (owner.timeUp) {
                owner.updateCapsule();
                if (!owner.finishNotified) {
                    owner.finishNotified = true;
                    owner.listener.onCountdownFinished(owner);
                }
                if (!owner.shownNotified) {
                    owner.shownNotified = true;
                    owner.listener.onCapsuleShown(owner);
                }
            } else {
                owner.resume();
            }
        }
    }
}
