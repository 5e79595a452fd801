/*
 * Wraps a loaded full-screen video ad as the aggregator's interstitial ad. The constructor
 * attaches interaction and download listeners that forward each event to getListener() with this
 * wrapper as the source. Showing, validity, price and the win/loss hooks all delegate to the
 * wrapped ad. The ad field is the only state they share, and destroy clears it, after which
 * isValid reports false.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapCSJInterstitialInnerAd extends DirichletInterstitialInnerAd {

    /**
     * Package-private, set once by the constructor and cleared to null by destroy.
     */
    TTFullScreenVideoAd ad;
    TapCSJInterstitialInnerAd(TTFullScreenVideoAd ad) {
        this.ad = ad;
        ad.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                @Override
                public void onAdShow() {
                    getListener().onShow(TapCSJInterstitialInnerAd.this, null);
                }
                @Override
                public void onAdVideoBarClick() {
                    getListener().onClick(TapCSJInterstitialInnerAd.this, null, null);
                }
                @Override
                public void onAdClose() {
                    getListener().onClose(TapCSJInterstitialInnerAd.this);
                }
                @Override
                public void onVideoComplete() {
                    // The video-complete event always carries 0 as its second argument; the
                    // wrapped callback supplies no value for it.
                    getListener().onVideoComplete(TapCSJInterstitialInnerAd.this, 0);
                }
                @Override
                public void onSkippedVideo() {
                    getListener().onSkip(TapCSJInterstitialInnerAd.this);
                }
            });
        ad.setDownloadListener(new TTAppDownloadListener() {
            // isDownloading is reset on pause and on failure, so the next active callback sends
            // onDownloadStart again. For example, the sequence active, active, paused, active
            // yields two start events. hasFinished and hasInstalled are never reset, so completion
            // and install reach the listener at most once per ad.
            private final AtomicBoolean isDownloading = new AtomicBoolean(false);
            final AtomicBoolean hasFinished = new AtomicBoolean(false);
            final AtomicBoolean hasInstalled = new AtomicBoolean(false);

            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Progress is forwarded only when the total size is positive, and the total fills
                // both size arguments. On the first active callback, progress goes out before the
                // start event.
                if (totalBytes > 0) {
                    getListener().onDownloadProgress(TapCSJInterstitialInnerAd.this, totalBytes, totalBytes, currBytes, appName, fileName);
                }
                if (isDownloading.compareAndSet(false, true)) {
                    getListener().onDownloadStart(TapCSJInterstitialInnerAd.this, totalBytes, appName, fileName);
                }

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                isDownloading.set(false);
                getListener().onDownloadPause(TapCSJInterstitialInnerAd.this, totalBytes, totalBytes, currBytes, appName, fileName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                isDownloading.set(false);
                // Failure is always reported with code -1 and an empty message, because this
                // callback supplies no error detail.
                getListener().onDownloadError(TapCSJInterstitialInnerAd.this, totalBytes, totalBytes, currBytes, appName, fileName, -1, "");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (hasFinished.compareAndSet(false, true)) {
                    getListener().onDownloadComplete(TapCSJInterstitialInnerAd.this, totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (hasInstalled.compareAndSet(false, true)) {
                    getListener().onInstalled(TapCSJInterstitialInnerAd.this, 0, appName, fileName);
                }
            }

        });
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return UIUtils.transferExtraInfo(ad.getMediaExtraInfo());
    }

    @Override
    protected void innerShow(Activity activity) {
        // The listener receives codebitShow before the video is asked to show.
        getListener().codebitShow(this, activity);
        ad.showFullScreenVideoAd(activity);
    }
    @Override
    public void destroy() {
        super.destroy();
        // Once ad is null, getMediaExtraInfo, getAAA, show and win/loss all dereference it, so
        // none may run after destroy.
        ad = null;
    }

    @Override
    public boolean isValid() {
        // Valid only while not destroyed and while the expiration timestamp is strictly later than
        // UIUtils.getTimeStamp(); an equal value counts as expired.
        return ad != null && ad.getExpirationTimestamp() > UIUtils.getTimeStamp();
    }

    @Override
    protected long getAAA() {
        return Utils.getCSJPrice(ad);
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        // A win reports only the second price, converted to double; winPrice and followBidder are
        // not passed on.
        ad.win((double)secondPrice);
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        // A loss forwards the winning price and bidder with the fixed reason code "102"; the
        // lossReason argument is not used.
        ad.loss((double)winPrice, "102", winBidder);
    }
}
