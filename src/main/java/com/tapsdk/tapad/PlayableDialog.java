/*
 * Runs a playable ad's reward countdown. The constructor derives the total time and the quarter
 * points from the ad, start and pause drive the RewardTimer whose ticks come back through a
 * DelegatingCallback, and close ends the countdown once and tells the callback.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashSet;
import java.util.Set;

/**
 * The reward countdown of a playable ad, ticked by a RewardTimer. At each quarter of the reward
 * time the video view monitor URLs are reported; at 90 % the reward is verified, at 100 % it is
 * granted. closeMode says what the close button does once the reward is granted: 1 close, 2 skip
 * (labelled so), 3 nothing (the button stays hidden).
 */
public final class PlayableDialog {

    public interface PlayableCallback {
        void onCountdownTick(long remainingMillis);

        void onRewardGranted();

        void onPlayableClosed();
    }

    public final AdInfo adInfo;
    public final AdRequest adRequest;
    public final PlayableCallback rewardListener;
    public final RewardService rewardService = new RewardService();
    public final RewardTimer timer;
    public final long totalDuration;
    public long remainingTime;
    public final Set<Long> pendingProgressPoints = new HashSet<>();
    public int status = 1;
    public int closeMode = 1;
    public boolean rewardReached;
    public boolean rewardRequested;
    public boolean finishReported;
    public boolean closed;

    public PlayableDialog(AdInfo adInfo, AdRequest adRequest, PlayableCallback rewardListener) {
        this.adInfo = adInfo;
        this.adRequest = adRequest;
        this.rewardListener = rewardListener;
        // incentiveTime is in seconds, and negative values count as zero; 30 gives 30000 ms.
        this.totalDuration = Math.max(adInfo.incentiveTime, 0) * 1000L;
        this.remainingTime = totalDuration;
        long seconds = totalDuration / 1000L;
        // The points are whole seconds in milliseconds: 30 s gives 7000, 15000, 22000 and 30000,
        // while 1 s leaves only 0 and 1000 in the set, because duplicates collapse.
        for (int quarter = 1; quarter <= 4; quarter++) {
            pendingProgressPoints.add(seconds * quarter / 4 * 1000L);
        }
        this.timer = new RewardTimer(totalDuration);
        this.timer.listener = new DelegatingCallback(this);
    }

    public final void start() {
        if (!closed) {
            // The callback gets the timer's remaining time before the timer starts, and a closed
            // dialog never restarts.
            rewardListener.onCountdownTick(timer.remainingTime);
            timer.start();
        }
    }

    public final void pause() {
        timer.stop();
    }

    /**
     * The user leaves the playable: the countdown stops and the end card follows.
     */
    public final void close() {
        // Later calls neither stop the timer again nor notify the callback a second time.
        if (closed) {
            return;
        }
        closed = true;
        // status moves from its initial 1 to 3 here.
        status = 3;
        timer.stop();
        rewardListener.onPlayableClosed();
    }
}
