/*
 * Moves a DownloadProgressOverlay toward a target progress by reposting itself on the overlay's
 * handler every 40 ms.
 */
package com.tapsdk.tapad;

import android.os.Handler;

import com.tapsdk.tapad.internal.ui.views.DownloadProgressOverlay;

public final class ProgressAnimator implements Runnable {
    public final DownloadProgressOverlay overlay;
    public final float targetProgress;

    public ProgressAnimator(DownloadProgressOverlay overlay, float targetProgress) {
        this.overlay = overlay;
        this.targetProgress = targetProgress;
    }

    @Override
    public void run() {
        // Each tick adds 0.01, capped at the target, so going from 0.50 to 0.60 takes about ten
        // ticks, roughly 400 ms. Rescheduling stops if the overlay has no handler.
        if (overlay.progress < targetProgress) {
            overlay.progress = overlay.progress + 0.01f;
            if (overlay.progress > targetProgress) {
                overlay.progress = targetProgress;
            }
            overlay.applyProgress(overlay.progress);
            Handler currentHandler = overlay.handler;
            if (currentHandler != null) {
                currentHandler.postDelayed(this, 40);
            }
            return;
        }
        // At or above the target, progress snaps to the target, even downward, and the overlay's
        // running flag is cleared.
        overlay.progress = targetProgress;
        overlay.applyProgress(targetProgress);
        overlay.running.set(false);
    }
}
