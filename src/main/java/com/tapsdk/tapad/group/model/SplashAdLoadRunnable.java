package com.tapsdk.tapad.group.model;

import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;

/**
 * A network's load of SplashInnerAd ads.
 */
public abstract class SplashAdLoadRunnable extends AdLoadRunnable<DirichletSplashInnerAd> {
}
