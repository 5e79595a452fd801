package com.tapsdk.tapad.group.model;

import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;

/**
 * A network's load of ExpressFeedInnerAd ads.
 */
public abstract class ExpressFeedAdLoadRunnable extends AdLoadRunnable<DirichletExpressFeedInnerAd> {
}
