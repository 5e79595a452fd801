package com.tapsdk.tapad.group.model;

import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;

/**
 * A network's load of RewardVideoInnerAd ads.
 */
public abstract class RewardVideoAdLoadRunnable extends AdLoadRunnable<DirichletRewardVideoInnerAd> {
}
