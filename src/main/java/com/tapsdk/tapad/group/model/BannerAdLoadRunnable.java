package com.tapsdk.tapad.group.model;

import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;

/**
 * A network's load of BannerInnerAd ads.
 */
public abstract class BannerAdLoadRunnable extends AdLoadRunnable<DirichletBannerInnerAd> {
}
