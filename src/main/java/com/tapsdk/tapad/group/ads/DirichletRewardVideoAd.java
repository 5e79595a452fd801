/*
 * Gives the app a reward video ad that wraps one inner ad and forwards every call to it. The
 * constructor links the two both ways. The app's listener is stored on the inner ad's listener,
 * which posts each callback to the main thread.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;

import java.util.Map;

/**
 * Public reward video ad. Every call delegates to the inner ad of the winning network.
 */
public class DirichletRewardVideoAd extends ABDirichletAd<DirichletRewardVideoInnerAd, DirichletRewardVideoAd> {

    DirichletRewardVideoInnerAd ad;

    public DirichletRewardVideoAd(DirichletRewardVideoInnerAd ad) {
        super(ad);
        this.ad = ad;
        // Links the inner ad back to this wrapper, so callbacks from the inner side can refer to
        // the outer ad.
        this.ad.setOuterAd(this);
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.ad.setRewardAdInteractionListener(listener);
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
     * Called on the main thread.
     */
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        /**
         * Receives the reward values as the network or the capsule passed them, including a failed
         * verify.
         */
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onSkippedVideo();
    }
}
