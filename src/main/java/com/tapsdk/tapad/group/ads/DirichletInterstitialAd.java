/*
 * Public face of an interstitial ad. It holds the network-specific DirichletInterstitialInnerAd,
 * registers itself as that ad's outer ad, and forwards listener, show, bidding, validity, extra
 * info and destroy calls to it.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import java.util.Map;

public class DirichletInterstitialAd extends ABDirichletAd<DirichletInterstitialInnerAd, DirichletInterstitialAd> {

    DirichletInterstitialInnerAd ad;

    public DirichletInterstitialAd(DirichletInterstitialInnerAd ad) {
        super(ad);
        this.ad = ad;
        this.ad.setOuterAd(this);
    }

    /**
     * Takes effect only when the inner ad uses an InterstitialAdListener, and its callbacks then
     * run on the main thread.
     */
    public void setInteractionListener(DirichletInterstitialAd.InterstitialAdInteractionListener listener) {
        this.ad.setInteractionListener(listener);
    }

    public void show(Activity activity) {
        this.ad.show(activity);
    }

    public void destroy() {
        this.ad.destroy();
    }

    public void win(long myPriceCPM) {
        ad.win(myPriceCPM);
    }

    public void loss(long winnerPrice, String payType, String levelTag) {
        ad.loss(winnerPrice, payType, levelTag);
    }

    public Map<String, Object> getDirichletExtraInfo() {
        return this.ad.getDirichletExtraInfo();
    }

    public boolean isValid() {
        return this.ad.isValid();
    }

    /**
     * The callbacks carry no arguments, so an app showing several interstitials needs one listener
     * per ad to tell them apart.
     */
    public interface InterstitialAdInteractionListener {

        void onAdShow();

        void onAdClick();

        void onAdClose();

    }
}
