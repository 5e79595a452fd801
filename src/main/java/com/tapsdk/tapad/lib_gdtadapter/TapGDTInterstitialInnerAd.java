/*
 * Wraps a loaded UnifiedInterstitialAD for the mediation layer, relays its video lifecycle to the
 * wrapper's listener and shows it in the style its config names. The constructor installs the
 * media listener, so video events are forwarded from the moment the wrapper exists. The reported
 * video length is remembered and passed along when playback completes. Pricing, validity and bid
 * results go straight to the SDK object.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialMediaListener;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.util.Map;

public class TapGDTInterstitialInnerAd extends DirichletInterstitialInnerAd {
    /**
     * The load runnable also holds this object, and its callbacks deliver exposure, click and
     * close events for it.
     */
    UnifiedInterstitialAD ad;

    TapGDTInterstitialInnerAd(UnifiedInterstitialAD ad) {
        this.ad = ad;

        ad.setMediaListener(new UnifiedInterstitialMediaListener() {
            // Holds the length from onVideoReady until onVideoComplete; stays 0 if completion
            // arrives without a ready event.
            private long duration;

            @Override
            public void onVideoInit() {
                getListener().onVideoInit(TapGDTInterstitialInnerAd.this);
            }

            @Override
            public void onVideoLoading() {

            }

            @Override
            public void onVideoReady(long l) {
                duration = l;
                getListener().onVideoPrepared(TapGDTInterstitialInnerAd.this);
            }

            @Override
            public void onVideoStart() {
                getListener().onVideoStart(TapGDTInterstitialInnerAd.this);
            }

            @Override
            public void onVideoPause() {
                getListener().onVideoPause(TapGDTInterstitialInnerAd.this);
            }

            @Override
            public void onVideoComplete() {
                // Passes the stored length, so a ready event with 15000 followed by completion
                // reports 15000.
                getListener().onVideoComplete(TapGDTInterstitialInnerAd.this, duration);
            }

            @Override
            public void onVideoError(AdError adError) {
                getListener().onVideoError(TapGDTInterstitialInnerAd.this, adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onVideoPageOpen() {

            }

            @Override
            public void onVideoPageClose() {

            }
        });
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return UIUtils.transferExtraInfo(ad.getExtraInfo());
    }

    @Override
    protected void innerShow(Activity activity) {
        // The listener hears about the show before the SDK is asked to display the ad.
        getListener().codebitShow(this, activity);
        // Style 1 shows the regular interstitial and any other value the full-screen one, matching
        // the load call the runnable chose from the insert style.
        if (getConfig().getInsertStyle() == 1) {
            ad.show(activity);
        } else {
            ad.showFullScreenAD(activity);
        }
    }

    @Override
    public void destroy() {
        // The base class cleans up first, then the SDK object is destroyed.
        super.destroy();
        ad.destroy();
    }

    @Override
    public boolean isValid() {
        return ad.isValid();
    }

    @Override
    protected long getAAA() {
        return ad.getECPM();
    }

    @Override
    public void innerWin(long nextPrice, long sPrice, String sBid) {
        ad.sendWinNotification(Utils.getWinMap(nextPrice, sPrice));
    }

    @Override
    public void innerLoss(long l, String sBid, String sAd) {
        ad.sendLossNotification(Utils.getLossMap(l, sBid, sAd));
    }
}
