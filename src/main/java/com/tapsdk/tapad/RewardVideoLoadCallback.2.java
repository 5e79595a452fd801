package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class RewardVideoLoadCallback implements AdLoader.LoadCallback
{
    public final TapAdNativeImpl adLoader;
    public final TapAdNative.RewardVideoAdListener listener;
    public final AdRequest request;

    public RewardVideoLoadCallback(
            TapAdNativeImpl adLoader,
            TapAdNative.RewardVideoAdListener listener, AdRequest request )
    {
        this.adLoader = adLoader;
        this.listener = listener;
        this.request = request;
    }

    /**
     * Wraps the AdInfo in a single RewardVideoAdImpl and calls load, then cached, on that same
     * instance. With no listener, the loaded ad is dropped.
     */
    @Override
    public final void onSuccess(Object obj) {
        AdInfo adInfo = (AdInfo) obj;
        TapAdNative.RewardVideoAdListener listener1 = this.listener;
        if (listener1 != null) {
            TapAdNativeImpl tapAdNativeImpl = this.adLoader;
            AdRequest adRequest = this.request;
            RewardVideoAdImpl rewardVideoAd = new RewardVideoAdImpl(adRequest, tapAdNativeImpl, adInfo);
            listener1.onRewardVideoAdLoad(rewardVideoAd);
            listener1.onRewardVideoCached(rewardVideoAd);
        }
    }

    @Override
    public final void onError(Exception exc) {
        // Errors go to ThrowableUtils with the space id and RewardedAd type. request must be
        // non-null here, even when listener is null.
        ThrowableUtils.handleError(exc, this.listener, this.request.spaceId, AdType2.RewardedAd);
    }
}
