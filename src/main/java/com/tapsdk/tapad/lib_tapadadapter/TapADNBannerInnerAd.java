/*
 * Wraps one TapBannerAd until destroy, forwarding show and click events to the mediation listener
 * and price and bid results to TapAd. After destroy the field is null, so every method checks it
 * and falls back to no view, no show, invalid and a price of 0.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;

import java.util.Map;

/**
 * TapAd's banner in the mediation.
 */
class TapADNBannerInnerAd extends DirichletBannerInnerAd {

    private TapBannerAd ad;

    TapADNBannerInnerAd(TapBannerAd ad) {
        this.ad = ad;
        ad.setBannerInteractionListener(new TapBannerAd.BannerInteractionListener() {
            @Override
            public void onAdShow() {
                // getInternalBannerView also sends codebitGetView, so every show reports a view
                // lookup too.
                getListener().onShow(TapADNBannerInnerAd.this, getInternalBannerView());
            }

            @Override
            public void onAdValidShow() {
            }

            @Override
            public void onAdClick() {
                getListener().onClick(TapADNBannerInnerAd.this, ad == null ? null : ad.getBannerView(), null);
            }
        });
    }

    @Override
    protected View getInternalBannerView() {
        View view = ad == null ? null : ad.getBannerView();
        // Sent even when the view is null after destroy.
        getListener().codebitGetView(this, view);
        return view;
    }

    @Override
    protected void innerShow(Activity activity, int position, int margin) {
        if (ad != null) {
            getListener().codebitShow(this, activity);
            // codebitShow goes out before TapAd shows the banner at the given position and margin.
            ad.show(activity, position, margin);
        }
    }

    @Override
    public boolean isValid() {
        return ad != null && ad.isValid();
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        // After destroy, TapADNAds.extra receives null.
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
            // Disposed after the parent's destroy. Nulling the field turns later calls into
            // no-ops.
            ad.dispose();
            ad = null;
        }
    }
}
