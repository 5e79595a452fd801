/*
 * Gives the app a splash ad that wraps one inner splash and forwards each call to it. The
 * constructor links the two both ways, and the app's listener is stored on the inner ad's
 * listener, which posts to the main thread.
 */
package com.tapsdk.tapad.group.ads;

import android.view.ViewGroup;

import java.util.Map;

/**
 * Public splash ad. Every call delegates to the inner ad of the winning network.
 */
public class DirichletSplashAd extends ABDirichletAd<DirichletSplashInnerAd, DirichletSplashAd> {

    DirichletSplashInnerAd ad;

    public DirichletSplashAd(DirichletSplashInnerAd ad) {
        super(ad);
        this.ad = ad;
        // Links back so the inner splash can refer to this wrapper.
        this.ad.setOuterAd(this);
    }

    public void setSplashInteractionListener(SplashInteractionListener listener) {
        this.ad.setSplashInteractionListener(listener);
    }

    /** Shows the splash in the app's container. */
    public void show(ViewGroup container) {
        this.ad.show(container);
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
     * Called on the main thread.
     */
    public interface SplashInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }
}
