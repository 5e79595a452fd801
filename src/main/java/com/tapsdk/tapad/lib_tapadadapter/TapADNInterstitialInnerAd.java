/*
 * Wraps one loaded TapAd interstitial so the mediation can show, price, bid-notify and destroy it.
 * The constructor forwards TapAd's show, click, close and error callbacks to the mediation
 * listener. innerShow reports the show through getListener().codebitShow before handing the
 * activity to TapAd. destroy disposes the TapAd ad and nulls the field, after which every method
 * does nothing or returns false, 0 or an extra built from null.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;

import com.tapsdk.tapad.TapInterstitialAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;

import java.util.Map;

/**
 * TapAd's interstitial in the mediation.
 */
class TapADNInterstitialInnerAd extends DirichletInterstitialInnerAd {

    private TapInterstitialAd ad;

    TapADNInterstitialInnerAd(TapInterstitialAd ad) {
        this.ad = ad;
        // Registered once, at construction, so TapAd's callbacks reach the wrapper for its whole
        // life; each callback looks up getListener() at the moment it fires.
        ad.setInteractionListener(new TapInterstitialAd.InterstitialAdInteractionListener() {
            @Override
            public void onAdShow() {
                getListener().onShow(TapADNInterstitialInnerAd.this, null);
            }

            @Override
            public void onAdValidShow() {
            }

            @Override
            public void onAdClick() {
                getListener().onClick(TapADNInterstitialInnerAd.this, null, null);
            }

            @Override
            public void onAdClose() {
                getListener().onClose(TapADNInterstitialInnerAd.this);
            }

            @Override
            public void onAdError() {
                // TapAd's error callback carries no code or message, so it is reported as a render
                // failure with -1 and a fixed text.
                getListener().onRenderFail(TapADNInterstitialInnerAd.this, null, -1, "TapAd interstitial error");
            }
        });
    }

    @Override
    protected void innerShow(Activity activity) {
        if (ad != null) {
            getListener().codebitShow(this, activity);
            ad.show(activity);
        }
    }

    @Override
    public boolean isValid() {
        return ad != null && ad.isValid();
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return TapADNAds.extra(ad == null ? null : ad.getMediaExtraInfo());
    }

    @Override
    protected long getAAA() {
        return ad == null ? 0 : ad.getPrice();
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String bidder) {
        if (ad != null) {
            ad.sendWinNotification(TapADNAds.win(secondPrice, winPrice));
        }
    }

    @Override
    public void innerLoss(long winPrice, String reason, String winBidder) {
        if (ad != null) {
            ad.sendLossNotification(TapADNAds.loss(winPrice, winBidder));
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (ad != null) {
            ad.dispose();
            ad = null;
        }
    }
}
