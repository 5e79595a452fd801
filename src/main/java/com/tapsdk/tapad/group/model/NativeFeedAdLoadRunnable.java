package com.tapsdk.tapad.group.model;

import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;

/**
 * A network's load of NativeFeedInnerAd ads.
 */
public abstract class NativeFeedAdLoadRunnable extends AdLoadRunnable<DirichletNativeFeedInnerAd> {
}
