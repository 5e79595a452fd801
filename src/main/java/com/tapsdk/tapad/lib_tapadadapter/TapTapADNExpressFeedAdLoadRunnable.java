/*
 * Loads TapAd feed ads that TapAd renders itself and returns them to the mediation as
 * TapADNExpressFeedInnerAd objects. The SDK must already be started, and the request must resolve;
 * otherwise the listener gets a -1 failure.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.model.ExpressFeedAdLoadRunnable;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads TapAd's feed ads it renders itself for a code bit of TapAd's own network.
 */
public class TapTapADNExpressFeedAdLoadRunnable extends ExpressFeedAdLoadRunnable {

    @Override
    protected void loadAd(Context context, DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletExpressFeedInnerAd> listener) {
        // initSuccess becomes true only at the end of a successful TapTapADNManagerHolder.init, so
        // earlier loads stop here.
        if (!TapTapADNManagerHolder.initSuccess.get()) {
            listener.onLoadFail(-1, "TapAd sdk not init");
            return;
        }
        AdRequest adRequest = TapADNAds.request(config, request);
        // A null request means the inherited config's network space id could not be used, and the
        // id is put in the message.
        if (adRequest == null) {
            listener.onLoadFail(-1, "TapAd space id is not a number: " + config.getNetworkSpaceId());
            return;
        }
        TapTapADNManagerHolder.adNative(context).loadFeedAd(adRequest, new TapAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onLoadFail(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TapFeedAd> ads) {
                List<DirichletExpressFeedInnerAd> res = new ArrayList<>();
                // Every TapAd ad is wrapped in the order it arrived; an empty list from TapAd is
                // still reported as a success with no ads.
                for (TapFeedAd ad : ads) {
                    res.add(new TapADNExpressFeedInnerAd(ad));
                }
                listener.onLoadSuccess(res);
            }
        });
    }
}
