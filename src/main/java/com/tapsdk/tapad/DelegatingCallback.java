/*
 * Holds a PlayableDialog as a RewardTimer.TimerListener; no listener methods are defined here.
 */
package com.tapsdk.tapad;

public final class DelegatingCallback implements RewardTimer.TimerListener {
    public final PlayableDialog delegate;

    public DelegatingCallback(PlayableDialog dialog) {
        this.delegate = dialog;
    }
}
