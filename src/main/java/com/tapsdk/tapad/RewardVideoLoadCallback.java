/*
 * Turns a finished reward-video load into a RewardVideoAdImpl built from the request, the owning
 * TapAdNativeImpl and the listener session entry. Failures go to the listener as rewarded-ad
 * errors for the request's space id.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class RewardVideoLoadCallback implements AsyncLoader.LoadCallback {
    public final TapAdNativeImpl outer;
    public final TapAdNative.RewardVideoAdListener listener;
    public final AdRequest request;
    public final AdListenerRegistry.Entry session;

    public RewardVideoLoadCallback(AdRequest request, TapAdNative.RewardVideoAdListener listener, TapAdNativeImpl impl, AdListenerRegistry.Entry session) {
        this.outer = impl;
        this.listener = listener;
        this.request = request;
        this.session = session;
    }

    @Override
    public final void onSuccess(Object result) {
        AdInfo ad = (AdInfo) result;
        if (this.listener != null) {
            RewardVideoAdImpl rewardAd = new RewardVideoAdImpl(this.request, this.outer, this.session, ad);
            // Both callbacks receive the same ad object, load first and cached second; when the
            // listener is null nothing is delivered, not even an error.
            this.listener.onRewardVideoAdLoad(rewardAd);
            this.listener.onRewardVideoCached(rewardAd);
        }

    }

    @Override
    public final void onError(Exception error) {
        ThrowableUtils.notifyError(error, this.listener, this.request.spaceId, AdFormat.RewardedAd);
    }
}
