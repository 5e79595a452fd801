/*
 * Clears a ClickHandler's queue: every pending callback and message on its handler is removed, and
 * its pending target is dropped.
 */
package com.tapsdk.tapad;

/**
 * Last step of a finished shortcut flow: drops whatever the handler still has queued.
 */
public final class ShortcutCleanupRunnable implements Runnable {
    public final ClickHandler owner;

    public ShortcutCleanupRunnable(ClickHandler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // A null token removes all callbacks and messages, including any posted by the flow.
        owner.handler.removeCallbacksAndMessages(null);
        owner.pendingTarget = null;
    }
}
