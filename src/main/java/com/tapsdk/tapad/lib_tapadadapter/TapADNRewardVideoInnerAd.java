/*
 * Wraps one loaded TapAd reward video. The constructor relays TapAd's show, click, close,
 * completion, error, skip and reward-verify callbacks to getListener(). innerShowRewardVideoAd
 * reports the show through codebitShow before TapAd plays the video in the given activity.
 * Pricing, validity, extra info and win or loss notices read the TapAd ad; destroy disposes and
 * clears it, after which each method returns 0 or false, builds the extra from null, or does
 * nothing.
 */
package com.tapsdk.tapad.lib_tapadadapter;

import android.app.Activity;

import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;

import java.util.Map;

/**
 * TapAd's reward video in the mediation.
 */
class TapADNRewardVideoInnerAd extends DirichletRewardVideoInnerAd {

    private TapRewardVideoAd ad;

    TapADNRewardVideoInnerAd(TapRewardVideoAd ad) {
        this.ad = ad;
        ad.setRewardAdInteractionListener(new TapRewardVideoAd.RewardAdInteractionListener() {
            @Override
            public void onAdShow(TapRewardVideoAd shown) {
                getListener().onShow(TapADNRewardVideoInnerAd.this, null);
            }

            @Override
            public void onAdValidShow(TapRewardVideoAd shown) {
            }

            @Override
            public void onAdClick(TapRewardVideoAd clicked) {
                getListener().onClick(TapADNRewardVideoInnerAd.this, null, null);
            }

            @Override
            public void onAdClose(TapRewardVideoAd closed) {
                getListener().onClose(TapADNRewardVideoInnerAd.this);
            }

            @Override
            public void onVideoComplete(TapRewardVideoAd completed) {
                // TapAd's completion callback carries no value, so 0 is passed as the second
                // argument.
                getListener().onVideoComplete(TapADNRewardVideoInnerAd.this, 0);
            }

            @Override
            public void onVideoError(TapRewardVideoAd failed) {
                // No code or message arrives from TapAd, so -1 and an empty message are sent.
                getListener().onVideoError(TapADNRewardVideoInnerAd.this, -1, "");
            }

            @Override
            public void onSkippedVideo(TapRewardVideoAd skipped) {
                getListener().onSkip(TapADNRewardVideoInnerAd.this);
            }

            @Override
            public void onRewardVerify(TapRewardVideoAd rewarded, boolean verify, int amount, String name, int code, String message) {
                // The verdict, amount, name, code and message pass through unchanged, so the
                // mediation sees exactly what TapAd decided.
                getListener().onRewardVerify(TapADNRewardVideoInnerAd.this, verify, amount, name, code, message);
            }
        });
    }

    @Override
    protected void innerShowRewardVideoAd(Activity activity) {
        // Once destroy has cleared the field, showing does nothing, and that includes skipping the
        // codebitShow report.
        if (ad == null) {
            return;
        }
        getListener().codebitShow(this, activity);
        ad.showRewardVideoAd(activity);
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
