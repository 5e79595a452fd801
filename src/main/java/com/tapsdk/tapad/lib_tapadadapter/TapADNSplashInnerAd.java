/*
 * Wraps one loaded TapAd splash: TapAd's click and skip callbacks reach getListener(), and
 * innerShow places the splash into the caller's container. destroy clears the field, after which
 * showing does nothing and the getters return 0 or false or build the extra from null.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.view.ViewGroup;

import com.tapsdk.tapad.TapSplashAd;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;

import java.util.Map;

/**
 * TapAd's splash in the mediation: shown in the app's container; skipping it closes it.
 */
class TapADNSplashInnerAd extends DirichletSplashInnerAd {

    private TapSplashAd ad;

    TapADNSplashInnerAd(TapSplashAd ad) {
        this.ad = ad;
        ad.setSplashInteractionListener(new TapSplashAd.AdInteractionListener() {
            @Override
            public void onAdClick() {
                getListener().onClick(TapADNSplashInnerAd.this, null, null);
            }

            @Override
            public void onAdSkip() {
                // A skip also ends the splash, so the mediation receives onSkip and then onClose;
                // the TapAd listener used here has no separate close callback.
                getListener().onSkip(TapADNSplashInnerAd.this);
                getListener().onClose(TapADNSplashInnerAd.this);
            }
        });
    }

    @Override
    protected void innerShow(ViewGroup container) {
        if (ad == null) {
            return;
        }
        // The order is codebitShow, then TapAd's show, then onShow. No show callback is registered
        // with TapAd, so the wrapper reports the show itself right after show(container) returns.
        getListener().codebitShow(this, activityOf(container));
        ad.show(container);
        getListener().onShow(this, container);
    }

    @Override
    public long getExpirationTimestamp() {
        // Reads TapAd's expiry, or 0 once destroy has cleared the ad.
        return ad == null ? 0 : ad.getExpirationTimestamp();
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
