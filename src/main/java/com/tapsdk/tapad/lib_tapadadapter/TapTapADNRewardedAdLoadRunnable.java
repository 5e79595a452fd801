/*
 * Loads one TapAd reward video for a code bit and returns it wrapped in TapADNRewardVideoInnerAd.
 * It checks first that the SDK has started and that a request can be built from the inherited
 * config; either failure reaches the listener with -1.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.model.RewardVideoAdLoadRunnable;

import java.util.Collections;

/**
 * Loads TapAd's reward videos for a code bit of TapAd's own network.
 */
public class TapTapADNRewardedAdLoadRunnable extends RewardVideoAdLoadRunnable {

    @Override
    protected void loadAd(Context context, DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletRewardVideoInnerAd> listener) {
        // Stops with -1 until TapTapADNManagerHolder.init has completed and set initSuccess.
        if (!TapTapADNManagerHolder.initSuccess.get()) {
            listener.onLoadFail(-1, "TapAd sdk not init");
            return;
        }
        AdRequest adRequest = TapADNAds.request(config, request);
        // A null request is reported as a space id that is not a number.
        if (adRequest == null) {
            listener.onLoadFail(-1, "TapAd space id is not a number: " + config.getNetworkSpaceId());
            return;
        }
        TapTapADNManagerHolder.adNative(context).loadRewardVideoAd(adRequest, new TapAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onLoadFail(code, message);
            }

            @Override
            public void onRewardVideoAdLoad(TapRewardVideoAd ad) {
                // Success is reported as soon as TapAd has loaded the ad.
                listener.onLoadSuccess(Collections.<DirichletRewardVideoInnerAd>singletonList(new TapADNRewardVideoInnerAd(ad)));
            }

            // The cached callback is ignored, so the mediation is not told again when caching
            // finishes.
            @Override
            public void onRewardVideoCached(TapRewardVideoAd ad) {
            }
        });
    }
}
