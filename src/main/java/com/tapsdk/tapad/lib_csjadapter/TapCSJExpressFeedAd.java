/*
 * Wraps one CSJ express feed ad (TTNativeExpressAd) as a DirichletExpressFeedInnerAd. The
 * constructor attaches interaction and download listeners that forward each SDK event to
 * getListener(), so events after loading reach the caller with no further setup. Both render
 * overloads only start the SDK render and ignore the FeedOption and Activity. The rendered view
 * then arrives through onRenderSuccess. Pricing and win/loss reports pass through to the wrapped
 * ad.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.ads.feed.FeedOption;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapCSJExpressFeedAd extends DirichletExpressFeedInnerAd {
    TTNativeExpressAd ad;

    TapCSJExpressFeedAd(TTNativeExpressAd ad) {
        this.ad = ad;

        // Unlike the banner wrapper, this one forwards the rendered view without setting any
        // layout params, so sizing is left to the SDK and the caller.
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                getListener().onClick(TapCSJExpressFeedAd.this, view, null);
            }

            @Override
            public void onAdShow(View view, int i) {
                getListener().onShow(TapCSJExpressFeedAd.this, view);
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                // The SDK passes the message before the code, while the listener takes the code
                // first, so the two are swapped here.
                getListener().onRenderFail(TapCSJExpressFeedAd.this, view, i, s);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                getListener().onRenderSuccess(TapCSJExpressFeedAd.this, view, width, height);
            }
        });
        ad.setDownloadListener(new TTAppDownloadListener() {
            // Reset on pause and on failure, so a resumed download reports onDownloadStart again.
            // hasFinished and hasInstalled never reset, so completion and install are each
            // reported at most once.
            private final AtomicBoolean isDownloading = new AtomicBoolean(false);
            final AtomicBoolean hasFinished = new AtomicBoolean(false);
            final AtomicBoolean hasInstalled = new AtomicBoolean(false);

            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Progress waits for a positive total size.
                if (totalBytes > 0) {
                    getListener().onDownloadProgress(TapCSJExpressFeedAd.this, totalBytes, totalBytes, currBytes, appName, fileName);
                }
                if (isDownloading.compareAndSet(false, true)) {
                    getListener().onDownloadStart(TapCSJExpressFeedAd.this, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                isDownloading.set(false);
                getListener().onDownloadPause(TapCSJExpressFeedAd.this, totalBytes, totalBytes, currBytes, appName, fileName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                isDownloading.set(false);
                // The SDK callback gives no error detail, so code -1 and an empty message are
                // sent.
                getListener().onDownloadError(TapCSJExpressFeedAd.this, totalBytes, totalBytes, currBytes,
                        appName, fileName, -1, "");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (hasFinished.compareAndSet(false, true)) {
                    getListener().onDownloadComplete(TapCSJExpressFeedAd.this, totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (hasInstalled.compareAndSet(false, true)) {
                    getListener().onInstalled(TapCSJExpressFeedAd.this, 0, appName, fileName);
                }
            }
        });
    }

    @Override
    public void render(FeedOption feedOption) {
        // feedOption is not consulted. The outcome comes back through onRenderSuccess or
        // onRenderFail.
        ad.render();
    }

    @Override
    public void render(Activity activity, FeedOption feedOption) {
        ad.render();
    }

    @Override
    public void destroy() {
        super.destroy();
        ad.destroy();
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return UIUtils.transferExtraInfo(ad.getMediaExtraInfo());
    }

    @Override
    protected long getAAA() {
        return Utils.getCSJPrice(ad);
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        // Only secondPrice reaches the SDK win call, as a double.
        ad.win((double) secondPrice);
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        // The loss is reported with winPrice, the fixed code "102" and the winning bidder.
        ad.loss((double) winPrice, "102", winBidder);
    }

}
