/*
 * Drives the reward countdown of a reward video from screen events. dispatch starts a
 * RewardCountdownTimer on StartEvent and cancels it on pause, overlay or close, so the time left
 * survives in countdownMs and the next start resumes from there. The timer feeds ticks back
 * through onTimerTick and calls completeCountdown when it runs out, which grants the reward once
 * and moves to state 3. finishWatching moves to state 5 once, and completeCountdown calls it when
 * videoCompleted is already set, so either order of reward and video end reaches the end card.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Reward countdown of a reward video. state: 2 counting down (skipping asks for confirmation),
 * 3 reward granted while the video may still play, 5 watching finished (end card). The timer
 * runs only between a StartEvent and a PauseEvent or OverlayShownEvent.
 */
public final class RewardCountdownController {

    public interface RewardCountdownListener {
        void onRewardVerified();

        void onTick(long millis);

        void onComplete();

        void onCountdownEnd();
    }

    public static final class StartEvent {
    }

    public static final class PauseEvent {
    }

    public static final class OverlayShownEvent {
    }

    public final Activity activity;
    public RewardCountdownListener listener;
    public final AdRequest adRequest;
    public final AdInfo adInfo;
    public final TapAdConfig config;
    /**
     * Starts at 2, and a StartEvent is accepted only in this state. Only completeCountdown (3) and
     * finishWatching (5) change it.
     */
    public int state = 2;
    public final long totalMs;
    /** Time left until the reward. */
    public long countdownMs;
    /** Watching at least this long earns the reward; it is the whole reward time. */
    public final long minWatchMs;
    public boolean rewardGranted;
    public boolean videoCompleted;
    public boolean finished;
    public CountDownTimer timer;
    /** Set once ExposureCountdownTimer has reported the exposure near the countdown's end. */
    public boolean exposureReported;
    /** While set, ExposureCountdownTimer sends handler one message once 2 s are left. */
    public boolean messagePending;
    public Handler handler;

    public RewardCountdownController(Activity activity, RewardCountdownListener listener, int rewardTimeMs,
                                     AdRequest adRequest, AdInfo adInfo, TapAdConfig config) {
        this.activity = activity;
        this.listener = listener;
        this.adRequest = adRequest;
        this.adInfo = adInfo;
        this.config = config;
        // A negative reward time is clamped to 0, which makes the first StartEvent grant the
        // reward at once. For example, -500 gives totalMs 0.
        this.totalMs = Math.max(rewardTimeMs, 0);
        this.countdownMs = this.totalMs;
        this.minWatchMs = this.totalMs;
    }

    public final void dispatch(Object event) {
        if (event instanceof StartEvent) {
            // The timer == null check keeps a repeated StartEvent from starting a second timer.
            // Without a listener, as after AdCloseEvent, nothing starts.
            if (state == 2 && timer == null && listener != null) {
                if (countdownMs <= 0) {
                    completeCountdown();
                    return;
                }
                // Shows the time left right away, before the timer's first tick arrives.
                listener.onTick(countdownMs);
                // The timer runs from what is left. For example, a 30000 ms countdown paused at
                // 12000 restarts with 12000.
                timer = new RewardCountdownTimer(this, countdownMs);
                timer.start();
            }
        } else if (event instanceof PauseEvent || event instanceof OverlayShownEvent) {
            // Cancelling leaves countdownMs at the last tick, so the next StartEvent resumes from
            // that value.
            cancelTimer();
        } else if (event instanceof AdCloseEvent) {
            cancelTimer();
            // Dropping the listener stops later callbacks and blocks any further StartEvent from
            // starting the timer.
            listener = null;
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Called by the timer on each second left.
     */
    public final void onTimerTick(long millisLeft) {
        // Stored so that a pause keeps the time left for the next start.
        countdownMs = millisLeft;
        if (listener != null) {
            listener.onTick(millisLeft);
        }
    }

    /**
     * Ends the countdown now: the countdown end is told first, then the reward, then the label
     * switches to the obtained text. A video that has already ended finishes watching at once.
     */
    public final void completeCountdown() {
        // Any running timer is cancelled first, so its onFinish cannot arrive after an early
        // completion.
        cancelTimer();
        // The reward is granted only once; later calls only stop the timer.
        if (rewardGranted) {
            return;
        }
        countdownMs = 0;
        rewardGranted = true;
        state = 3;
        // Read into a local so all three callbacks reach the same listener, even if one of them
        // leads to a close that clears the field.
        RewardCountdownListener l = listener;
        if (l != null) {
            l.onCountdownEnd();
            l.onRewardVerified();
            l.onTick(0L);
        }
        // If the video ended before the countdown did, reaching the reward is what leads to the
        // end card.
        if (videoCompleted) {
            finishWatching();
        }
    }

    /**
     * Leaves the video for the end card. Later calls do nothing.
     */
    public final void finishWatching() {
        cancelTimer();
        // The timer is cancelled before this guard, so even repeated calls stop a running timer.
        if (finished) {
            return;
        }
        finished = true;
        state = 5;
        if (listener != null) {
            listener.onComplete();
        }
    }
}
