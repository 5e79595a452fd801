/*
 * Counts the controller's time left down in one-second steps. Each tick goes to onTimerTick, and
 * the end completes the countdown.
 */
package com.tapsdk.tapad;

import android.os.CountDownTimer;

/**
 * The one-second timer of a RewardCountdownController.
 */
public final class RewardCountdownTimer extends CountDownTimer {
    public final RewardCountdownController controller;

    public RewardCountdownTimer(RewardCountdownController controller, long millis) {
        super(millis, 1000L);
        this.controller = controller;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        controller.onTimerTick(millisUntilFinished);
    }

    @Override
    public final void onFinish() {
        // Cleared before completing so the controller sees no running timer, and a later
        // StartEvent is not blocked by a finished one.
        controller.timer = null;
        controller.completeCountdown();
    }
}
