/*
 * Adapts one IQyRewardVideoAd to DirichletRewardVideoInnerAd. The constructor installs the SDK
 * interaction listener right away, so events reach getListener() from the first show. Showing goes
 * through innerShowRewardVideoAd, and destroy drops the SDK reference, after which showing does
 * nothing and isValid is false. Price and impression id for bidding come from the ad's extra map.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.app.Activity;

import com.mcto.sspsdk.IQyRewardVideoAd;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TapIQYRewardedVideoInnerAd extends DirichletRewardVideoInnerAd {

    private IQyRewardVideoAd ad;

    TapIQYRewardedVideoInnerAd(IQyRewardVideoAd iQyRewardVideoAd) {
        this.ad = iQyRewardVideoAd;
        ad.setRewardVideoAdInteractionListener(new IQyRewardVideoAd.IAdInteractionListener() {
            @Override
            public void onAdShow() {
                // Show and click carry no view, so null is passed for it.
                getListener().onShow(TapIQYRewardedVideoInnerAd.this, null);
            }

            @Override
            public void onAdClick() {
                getListener().onClick(TapIQYRewardedVideoInnerAd.this, null, null);
            }

            @Override
            public void onAdNextShow() {

            }

            @Override
            public void onRewardVerify(HashMap<String, Object> map) {
                // The reward is always reported as verified, with the amount and name taken from
                // the ad slot; the SDK's map is not read.
                getListener().onRewardVerify(TapIQYRewardedVideoInnerAd.this, true, getAdSlot().rewardAmount, getAdSlot().rewardName, 0, "");
            }

            @Override
            public void onAdClose() {
                getListener().onClose(TapIQYRewardedVideoInnerAd.this);
            }

            @Override
            public void onVideoComplete() {
                // Completion reports 0 as the played length.
                getListener().onVideoComplete(TapIQYRewardedVideoInnerAd.this, 0);
            }

            @Override
            public void onVideoError(int i, String s) {
                getListener().onVideoError(TapIQYRewardedVideoInnerAd.this, i, s);
            }
        });
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing the reference makes innerShowRewardVideoAd return early and isValid return
        // false.
        this.ad = null;
    }

    @Override
    protected void innerShowRewardVideoAd(Activity activity) {
        if (ad == null) {
            return;
        }
        // codebitShow runs before the SDK show call.
        getListener().codebitShow(this, activity);
        ad.showRewardVideoAd(activity);
    }

    @Override
    public boolean isValid() {
        // Valid only while the reference is held and the SDK itself reports the ad as valid.
        return ad != null && ad.isValid();
    }


    @Override
    protected long getAAA() {
        // Parses the price extra as a long; a missing entry or a non-numeric value returns 0.
        Map<String, String> extras = ad.getAdExtra();
        try{
            if(extras.containsKey("price")){
                return Long.parseLong(extras.get("price"));
            }
        }catch (Exception e){

        }
        return 0;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        // A destroyed ad gives an empty map, so the result carries neither request_id nor price.
        Map<String, String> infoMap;
        if (ad != null) {
            infoMap = ad.getAdExtra();
        } else {
            infoMap = Collections.emptyMap();
        }
        Map<String, Object> transferInfoMap = new HashMap<>();
        if (infoMap.containsKey("impressionId")) {
            transferInfoMap.put("request_id", infoMap.get("impressionId"));
        }
        if (infoMap.containsKey("price")) {
            transferInfoMap.put("price", infoMap.get("price"));
        }
        return UIUtils.transferExtraInfo(transferInfoMap);
    }

    @Override
    public void innerWin(long costPrice, long lossPrice, String winnerBidder) {
        Map<String, String> infoMap;
        if (ad != null) {
            infoMap = ad.getAdExtra();
        } else {
            infoMap = Collections.emptyMap();
        }
        // reqId is null after destroy or when the extras have no impressionId.
        String reqId = infoMap.get("impressionId");
        String networkId = "";
        if (getConfig() != null) {
            networkId = getConfig().getNetworkSpaceId();
        }
        // Same arguments as the native feed ad's win report: the impression id, the network space
        // id or an empty string, 5564 and the cost price.
        IQYBidInfoReporter.reportWin(reqId, networkId, 5564, costPrice, winnerBidder);
    }

    @Override
    public void innerLoss(long lossPrice, String lossReason, String winnerBidder) {
        Map<String, String> infoMap;
        if (ad != null) {
            infoMap = ad.getAdExtra();
        } else {
            infoMap = Collections.emptyMap();
        }
        String reqId = infoMap.get("impressionId");
        String networkId = "";
        if (getConfig() != null) {
            networkId = getConfig().getNetworkSpaceId();
        }
        // Reports the loss price and winner with a trailing 1; lossReason is not passed on.
        IQYBidInfoReporter.reportLoss(reqId, networkId, 5564, lossPrice, winnerBidder, 1);
    }
}
