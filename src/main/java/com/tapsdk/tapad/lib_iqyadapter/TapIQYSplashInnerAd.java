/*
 * Holds one iQIYI splash from construction until destroy and maps its four interaction callbacks
 * onto the mediation listener. innerShow tells the mediation about the show before adding the
 * splash view at full size. Price and impression id are read from the splash's extra map each time
 * they are needed, and that map is empty once the ad is destroyed. Bid results go to
 * IQYBidInfoReporter together with the code bit's space id.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.view.ViewGroup;

import com.mcto.sspsdk.IQySplash;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Wraps an iQIYI splash: shows its view in the app's container and turns its callbacks into
 * listener events; the bid result goes to iQIYI's bid-info report.
 */
public class TapIQYSplashInnerAd extends DirichletSplashInnerAd {

    private IQySplash ad;

    TapIQYSplashInnerAd(IQySplash ad) {
        this.ad = ad;
        ad.setSplashInteractionListener(new IQySplash.IAdInteractionListener() {
            @Override
            public void onAdShow() {
                getListener().onShow(TapIQYSplashInnerAd.this, null);
            }

            @Override
            public void onAdClick() {
                getListener().onClick(TapIQYSplashInnerAd.this, null, null);
            }

            @Override
            public void onAdSkip() {
                // A skip also closes the splash, so listeners get onSkip followed by onClose;
                // time-over sends onClose alone.
                getListener().onSkip(TapIQYSplashInnerAd.this);
                getListener().onClose(TapIQYSplashInnerAd.this);
            }

            @Override
            public void onAdTimeOver() {
                getListener().onClose(TapIQYSplashInnerAd.this);
            }
        });
    }

    @Override
    protected void innerShow(ViewGroup container) {
        if (ad == null) {
            return;
        }
        // The mediation is told about the show before the splash view enters the container.
        getListener().codebitShow(this, activityOf(container));
        container.addView(ad.getSplashView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void destroy() {
        // Once ad is null, isValid returns false, innerShow does nothing and extra() yields an
        // empty map.
        super.destroy();
        if (ad != null) {
            ad.destroy();
            ad = null;
        }
    }

    @Override
    public boolean isValid() {
        return ad != null && ad.isValid();
    }

    private Map<String, String> extra() {
        return ad == null ? Collections.<String, String>emptyMap() : ad.getAdExtra();
    }

    @Override
    protected long getAAA() {
        try {
            // A missing or non-integer price counts as 0, e.g. "120" gives 120 but "1.5" fails to
            // parse and gives 0.
            String price = extra().get("price");
            return price == null ? 0 : Long.parseLong(price);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        Map<String, Object> map = new HashMap<>();
        // iQIYI's impressionId is passed on under the key request_id; the price keeps its key and
        // its string value.
        if (extra().containsKey("impressionId")) {
            map.put("request_id", extra().get("impressionId"));
        }
        if (extra().containsKey("price")) {
            map.put("price", extra().get("price"));
        }
        return UIUtils.transferExtraInfo(map);
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        // Without a config the space id is sent as an empty string. The impression id is null when
        // the extra map lacks it or the ad was destroyed.
        String adZone = getConfig() != null ? getConfig().getNetworkSpaceId() : "";
        IQYBidInfoReporter.reportWin(extra().get("impressionId"), adZone, 5564, secondPrice, followBidder);
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        String adZone = getConfig() != null ? getConfig().getNetworkSpaceId() : "";
        IQYBidInfoReporter.reportLoss(extra().get("impressionId"), adZone, 5564, winPrice, winBidder, 1);
    }
}
