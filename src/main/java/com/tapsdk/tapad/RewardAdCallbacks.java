/*
 * Holds the listener through which a reward screen reports an earned reward's amount and name.
 */
package com.tapsdk.tapad;

/**
 * Callbacks a reward screen gives its ad's session.
 */
public final class RewardAdCallbacks {

    public interface RewardListener {
        void onRewardVerify(int rewardAmount, String rewardName);
    }
}
