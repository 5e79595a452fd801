/*
 * Loads one interstitial ad from the network SDK and reports it to the mediation listener. After
 * the init check, loadAd builds a UnifiedInterstitialAD whose callback wraps it in a
 * TapGDTInterstitialInnerAd on receipt. That callback then forwards exposure, click, close and
 * render events to the wrapper's listener. The config's insert style chooses between the regular
 * and full-screen load calls.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.model.InterstitialAdLoadRunnable;

import java.util.Collections;

public class TapGDTInterstitialAdLoadRunnable extends InterstitialAdLoadRunnable {
    UnifiedInterstitialAD interstitialAD;
    /**
     * Null until onADReceive; callbacks that arrive earlier are dropped by the null checks.
     */
    TapGDTInterstitialInnerAd ad;

    @Override
    protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletInterstitialInnerAd> listener) {

        // Ends the load at once with code 9999 when the SDK holder has not recorded a successful
        // init.
        if (!TapGDTManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "gdt sdk not init");
            return;
        }

        // interstitialAD is assigned before either load call, so onADReceive can wrap it.
        interstitialAD = new UnifiedInterstitialAD((Activity) context, config.getNetworkSpaceId(), new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                ad = new TapGDTInterstitialInnerAd(interstitialAD);
                listener.onLoadSuccess(Collections.singletonList(ad));
            }

            @Override
            public void onVideoCached() {
            }

            @Override
            public void onNoAD(AdError adError) {
                listener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {
                if (ad != null) {
                    ad.getListener().onShow(ad, null);
                }
            }

            @Override
            public void onADClicked() {
                if (ad != null) {
                    ad.getListener().onClick(ad, null, null);
                }
            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                if (ad != null) {
                    ad.getListener().onClose(ad);
                }
            }

            @Override
            public void onRenderSuccess() {
                if (ad != null) {
                    // An interstitial offers no view or size here, so null and zeros are passed.
                    ad.getListener().onRenderSuccess(ad, null, 0, 0);
                }
            }

            @Override
            public void onRenderFail() {
                if (ad != null) {
                    // No failure details are given, so -1 and an empty message are passed.
                    ad.getListener().onRenderFail(ad, null, -1, "");
                }
            }
        });


        // Style 1 uses loadAD and any other value uses loadFullScreenAD.
        // TapGDTInterstitialInnerAd.innerShow makes the same test on its config, so style 2, for
        // example, loads with loadFullScreenAD and shows with showFullScreenAD.
        if (config.getInsertStyle() == 1) {
            interstitialAD.loadAD();
        } else {
            interstitialAD.loadFullScreenAD();
        }
    }
}
