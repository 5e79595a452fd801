/*
 * Counts an ad's remaining time down in one-second ticks and copies each remaining value into the
 * shared RewardCountdownController before passing it to that controller's listener. Two one-shot
 * actions hang off the controller's flags: an exposure report once 2.5 s or less remain, and a
 * delayed handler message once 2 s or less remain.
 */
package com.tapsdk.tapad;

import android.os.CountDownTimer;
import android.os.Message;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * A specialized CountDownTimer to manage ad exposure time.
 */
public final class ExposureCountdownTimer extends CountDownTimer {

    public final AdInfo adInfo;
    public final RewardCountdownController owner;

    public ExposureCountdownTimer(final RewardCountdownController owner, final long millisUntilFinished, final AdInfo adInfo) {
        // Ticks come about once a second, so each threshold below fires on the first tick that
        // falls under it, not exactly at it.
        super(millisUntilFinished, 1000L);
        this.owner = owner;
        this.adInfo = adInfo;
    }

    @Override
    public final void onTick(final long millisUntilFinished) {
        this.owner.countdownMs = millisUntilFinished;
        this.owner.listener.onTick(millisUntilFinished);

        // The flag lives on the controller, so no timer reports again while it stays set.
        if (millisUntilFinished <= 2500L && !this.owner.exposureReported) {
            this.owner.exposureReported = true;
            HashMap<String, String> query = new HashMap<>();
            query.put("duration", String.valueOf(2500));

            // prefer the tracker object's exposure reporting when it is enabled
            if (adInfo.tapADTrackerObject != null
                    && adInfo.tapADTrackerObject.exposureTracker != null
                    && adInfo.tapADTrackerObject.exposureTracker.enabled) {
                adInfo.tapADTrackerObject.exposureTracker.reportExposure();
            } else {
                // Fallback when no enabled tracker exists: the view monitor URLs are sent with
                // duration=2500.
                MonitorUrlReporter.InstanceHolder.INSTANCE.report(adInfo.viewMonitorUrls,
                        query, adInfo.getViewMonitorHeaderListWrapper());
            }
        }
        if (millisUntilFinished <= 2000L && this.owner.messagePending) {
            this.owner.messagePending = false;
            // An empty message; the controller's handler receives it one second later.
            Message msg = Message.obtain();
            this.owner.handler.sendMessageDelayed(msg, 1000L);
        }
    }

    @Override
    public final void onFinish() {
        // Set to zero here because onFinish is not preceded by a tick with a zero value.
        this.owner.countdownMs = 0L;
        this.owner.listener.onCountdownEnd();
    }
}
