/*
 * Subclasses the platform countdown timer unchanged. Ticks arrive on the looper of the creating
 * thread, which therefore must have one.
 */
package com.branefen.baselibs.utils;

/**
 * Countdown with ticks on the creating thread's looper (the platform's timer).
 */
public abstract class CountDownTimer extends android.os.CountDownTimer {

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }
}
