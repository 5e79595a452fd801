/*
 * Wraps a loaded RewardVideoAD from the network SDK as a DirichletRewardVideoInnerAd. Showing,
 * validity, eCPM and bidding notices are all delegated to that ad. After destroy drops the
 * reference, every method is a no-op or returns an empty map, false or 0.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;

import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;

public class TapGDTRewardVideoInnerAd extends DirichletRewardVideoInnerAd {
    RewardVideoAD ad;

    TapGDTRewardVideoInnerAd(RewardVideoAD ad) {
        this.ad = ad;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return ad == null ? Collections.<String, Object>emptyMap() : UIUtils.transferExtraInfo(ad.getExtraInfo());
    }

    @Override
    protected void innerShowRewardVideoAd(Activity activity) {
        // codebitShow is reported to the listener before the ad's own showAD. A destroyed instance
        // shows nothing.
        if (ad != null) {
            getListener().codebitShow(this, activity);
            ad.showAD(activity);
        }
    }

    @Override
    public void destroy() {
        // Only the reference is cleared here; the wrapped ad's own destroy is not called.
        super.destroy();
        ad = null;
    }

    @Override
    public boolean isValid() {
        return ad != null && ad.isValid();
    }

    @Override
    protected long getAAA() {
        return ad == null ? 0 : ad.getECPM();
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        if (ad == null) return;
        ad.sendWinNotification(Utils.getWinMap(secondPrice, winPrice));
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        if (ad == null) return;
        ad.sendLossNotification(Utils.getLossMap(winPrice, lossReason, winBidder));
    }

}
