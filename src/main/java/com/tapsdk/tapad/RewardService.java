/*
 * Builds a deferred verification. Nothing runs until subscribe, which schedules the check on the
 * IO executor and passes the result to the observer.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Checks, off the main thread, that a reward about to be granted is due: the ad is still valid
 * and was requested with a reward.
 */
public final class RewardService {

    public interface Verification {
        void subscribe(RewardObserver observer);
    }

    public final Verification verifyReward(AdRequest adRequest, AdInfo adInfo) {
        return observer -> TaskExecutor.executeIo(() -> {
            // expireTime is in seconds, and a value of 0 or less means the ad never expires. For
            // example, 100 expires at 100000 ms after the epoch.
            boolean valid = adInfo.expireTime <= 0 || adInfo.expireTime * 1000L > System.currentTimeMillis();
            // A null request or a negative rewardAmount fails the check.
            observer.onResult(valid && adRequest != null && adRequest.rewardAmount >= 0);
        });
    }
}
