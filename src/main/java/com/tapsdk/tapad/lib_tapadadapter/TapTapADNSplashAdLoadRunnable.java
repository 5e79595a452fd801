/*
 * Loads one TapAd splash for a code bit and returns it wrapped in TapADNSplashInnerAd. It fails
 * with -1 when the SDK has not started or when no request can be built from the inherited config.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapSplashAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;
import com.tapsdk.tapad.group.model.SplashAdLoadRunnable;

import java.util.Collections;

/**
 * Loads TapAd's splash ads for a code bit of TapAd's own network.
 */
public class TapTapADNSplashAdLoadRunnable extends SplashAdLoadRunnable {

    @Override
    protected void loadAd(Context context, DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletSplashInnerAd> listener) {
        // initSuccess is true only after TapTapADNManagerHolder.init has run TapAdSdk.init.
        if (!TapTapADNManagerHolder.initSuccess.get()) {
            listener.onLoadFail(-1, "TapAd sdk not init");
            return;
        }
        AdRequest adRequest = TapADNAds.request(config, request);
        // A null from TapADNAds.request is reported as a non-numeric network space id.
        if (adRequest == null) {
            listener.onLoadFail(-1, "TapAd space id is not a number: " + config.getNetworkSpaceId());
            return;
        }
        TapTapADNManagerHolder.adNative(context).loadSplashAd(adRequest, new TapAdNative.SplashAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onLoadFail(code, message);
            }

            @Override
            public void onSplashAdLoad(TapSplashAd ad) {
                // TapAd delivers one splash, so success carries a one-element list.
                listener.onLoadSuccess(Collections.<DirichletSplashInnerAd>singletonList(new TapADNSplashInnerAd(ad)));
            }
        });
    }
}
