package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * Public banner ad. Every call delegates to the inner ad of the winning network.
 */
public class DirichletBannerAd extends ABDirichletAd<DirichletBannerInnerAd, DirichletBannerAd> {

    DirichletBannerInnerAd ad;

    public DirichletBannerAd(DirichletBannerInnerAd ad) {
        super(ad);
        this.ad = ad;
        this.ad.setOuterAd(this);
    }

    public void setBannerInteractionListener(BannerInteractionListener listener) {
        this.ad.setBannerInteractionListener(listener);
    }

    /** The banner wrapped for the app to place itself. */
    public View getBannerView() {
        return this.ad.getBannerView();
    }

    /** Docks the banner in the activity's content: position 0 at the top, else at the bottom. */
    public void show(Activity activity, int position, int margin) {
        this.ad.show(activity, position, margin);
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
    public interface BannerInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdClose();
    }
}
