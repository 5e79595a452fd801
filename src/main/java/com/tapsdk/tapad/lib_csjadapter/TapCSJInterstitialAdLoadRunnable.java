/*
 * Loads a CSJ full-screen video ad and reports it as a Dirichlet interstitial, wrapped in
 * TapCSJInterstitialInnerAd. The SDK can announce the same ad both when it loads and when its
 * video is cached. The listener's ad field lets only the first of those two callbacks create the
 * wrapper and report success.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.model.InterstitialAdLoadRunnable;

import java.util.Collections;

public class TapCSJInterstitialAdLoadRunnable extends InterstitialAdLoadRunnable {
    @Override
    protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletInterstitialInnerAd> listener) {
        // If SDK init has not succeeded, the load fails at once with code 9999.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "请初始化SDK");
            return;
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.getNetworkSpaceId())
                .setAdLoadType(config.getSpaceConfig().isPreLoad() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setAdCount(config.getSpaceConfig().getAdsCount())
                .build();
        TTAdSdk.getAdManager()
                .createAdNative(context)
                .loadFullScreenVideoAd(adSlot, new TTAdNative.FullScreenVideoAdListener() {
                    // Volatile, so a wrapper stored in one callback is visible to a later callback
                    // running on another thread.
                    volatile TapCSJInterstitialInnerAd ad;

                    @Override
                    public void onError(int i, String s) {
                        listener.onLoadFail(i, s);
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        if (ad == null) {
                            ad = new TapCSJInterstitialInnerAd(ttFullScreenVideoAd);
                            // Success is reported as a one-element list.
                            listener.onLoadSuccess(Collections.singletonList(ad));
                        }
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                        // ignore
                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        if (ad == null) {
                            ad = new TapCSJInterstitialInnerAd(ttFullScreenVideoAd);
                            listener.onLoadSuccess(Collections.singletonList(ad));
                        }
                    }
                });
    }
}
