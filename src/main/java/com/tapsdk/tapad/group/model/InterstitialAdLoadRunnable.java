package com.tapsdk.tapad.group.model;

import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;

/**
 * A network's load of InterstitialInnerAd ads.
 */
public abstract class InterstitialAdLoadRunnable extends AdLoadRunnable<DirichletInterstitialInnerAd> {
}
