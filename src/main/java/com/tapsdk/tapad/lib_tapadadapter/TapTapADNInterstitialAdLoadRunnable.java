/*
 * Loads one TapAd interstitial for a code bit and returns it wrapped in TapADNInterstitialInnerAd.
 * Before asking TapAd it checks that the SDK has been started and that a request can be built from
 * the inherited config.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapInterstitialAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.model.InterstitialAdLoadRunnable;

import java.util.Collections;

/**
 * Loads TapAd's interstitials for a code bit of TapAd's own network.
 */
public class TapTapADNInterstitialAdLoadRunnable extends InterstitialAdLoadRunnable {

    @Override
    protected void loadAd(Context context, DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletInterstitialInnerAd> listener) {
        // Returns -1 without contacting TapAd while TapTapADNManagerHolder.init has not finished
        // successfully.
        if (!TapTapADNManagerHolder.initSuccess.get()) {
            listener.onLoadFail(-1, "TapAd sdk not init");
            return;
        }
        AdRequest adRequest = TapADNAds.request(config, request);
        // A null request from TapADNAds.request is reported as a space id that is not a number.
        if (adRequest == null) {
            listener.onLoadFail(-1, "TapAd space id is not a number: " + config.getNetworkSpaceId());
            return;
        }
        TapTapADNManagerHolder.adNative(context).loadInterstitialAd(adRequest, new TapAdNative.InterstitialAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onLoadFail(code, message);
            }

            @Override
            public void onInterstitialAdLoad(TapInterstitialAd ad) {
                // A single interstitial arrives, so success carries a one-element list.
                listener.onLoadSuccess(Collections.<DirichletInterstitialInnerAd>singletonList(new TapADNInterstitialInnerAd(ad)));
            }
        });
    }
}
