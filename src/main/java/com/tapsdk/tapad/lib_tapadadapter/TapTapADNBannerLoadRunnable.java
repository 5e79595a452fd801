/*
 * Loads a single TapAd banner for one code bit and hands it to the mediation wrapped in
 * TapADNBannerInnerAd. Every failure, local or from TapAd, goes to the same load listener.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.model.BannerAdLoadRunnable;

import java.util.Collections;

/**
 * Loads TapAd's banners for a code bit of TapAd's own network.
 */
public class TapTapADNBannerLoadRunnable extends BannerAdLoadRunnable {

    @Override
    protected void loadAd(Context context, DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletBannerInnerAd> listener) {
        // Fails at once with -1 until TapTapADNManagerHolder.init has finished, because
        // initSuccess is set only after TapAdSdk.init.
        if (!TapTapADNManagerHolder.initSuccess.get()) {
            listener.onLoadFail(-1, "TapAd sdk not init");
            return;
        }
        AdRequest adRequest = TapADNAds.request(config, request);
        // A null from TapADNAds.request is reported as a non-numeric network space id from the
        // inherited config.
        if (adRequest == null) {
            listener.onLoadFail(-1, "TapAd space id is not a number: " + config.getNetworkSpaceId());
            return;
        }
        TapTapADNManagerHolder.adNative(context).loadBannerAd(adRequest, new TapAdNative.BannerAdListener() {
            @Override
            public void onError(int code, String message) {
                // TapAd's own error code and message are passed through unchanged.
                listener.onLoadFail(code, message);
            }

            @Override
            public void onBannerAdLoad(TapBannerAd ad) {
                // TapAd delivers one banner, so success carries a one-element list.
                listener.onLoadSuccess(Collections.<DirichletBannerInnerAd>singletonList(new TapADNBannerInnerAd(ad)));
            }
        });
    }
}
