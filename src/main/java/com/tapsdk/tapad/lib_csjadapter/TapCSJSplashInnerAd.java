/*
 * Wraps a CSJ splash ad so the mediation layer can show it, bid with it and track its downloads.
 * innerShow attaches a splash listener and a download listener that forward SDK events to
 * getListener(), reports codebitShow with the Activity found behind the container, and only then
 * asks the SDK to render into the container. The ad field is the state every method shares:
 * destroy clears it, isValid reports whether it is still set, and the other methods return an
 * empty or zero value or do nothing once it is null. Win and loss results go back to the SDK, and
 * the price is read from the ad's media extra info through Utils.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapCSJSplashInnerAd extends DirichletSplashInnerAd {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, which fits in int before it widens to long.
     */
    private static final long DEFAULT_EXPIRATION_MILLIS = 30 * 60 * 1000;

    CSJSplashAd ad;

    /**
     * The expiry is fixed when the wrapper is built, not when it is shown, so it is creation time
     * plus 30 minutes.
     */
    final private long expirationTimestamp = UIUtils.getTimeStamp() + DEFAULT_EXPIRATION_MILLIS;
    DirichletAdRequest adRequest;

    TapCSJSplashInnerAd(CSJSplashAd ad, DirichletAdRequest adRequest) {
        this.ad = ad;
        this.adRequest = adRequest;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        if (ad == null) {
            // A null ad gives an empty map rather than null, so callers can read it without a
            // check.
            return Collections.emptyMap();
        }
        return UIUtils.transferExtraInfo(ad.getMediaExtraInfo());
    }

    @Override
    protected void innerShow(ViewGroup adContainer) {
        if (ad == null) {
            return;
        }

        ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                getListener().onShow(TapCSJSplashInnerAd.this, null);
            }

            @Override
            public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                getListener().onClick(TapCSJSplashInnerAd.this, null, null);
            }

            @Override
            public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                getListener().onClose(TapCSJSplashInnerAd.this);
            }
        });

        ad.setDownloadListener(new TTAppDownloadListener() {
            // Lets onDownloadStart fire once per run of downloading; pause and failure reset it,
            // so resuming after a pause reports a new start.
            private final AtomicBoolean isDownloading = new AtomicBoolean(false);

            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appNickname) {

                // Progress is forwarded only when the total is known, and totalBytes fills both
                // size arguments.
                if (totalBytes > 0)
                    getListener().onDownloadProgress(TapCSJSplashInnerAd.this, totalBytes, totalBytes, currBytes, appNickname, fileName);
                if (isDownloading.compareAndSet(false, true)) {
                    getListener().onDownloadStart(TapCSJSplashInnerAd.this, totalBytes, appNickname, fileName);
                }

            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appNickname) {
                isDownloading.set(false);
                getListener().onDownloadPause(TapCSJSplashInnerAd.this, totalBytes, totalBytes, currBytes, appNickname, fileName);
            }

            @Override
            public void onDownloadFailed(long l, long l1, String s, String s1) {
                isDownloading.set(false);
                // The first long is the total and the second the current count; the app name and
                // file name go in the same order as in the other callbacks, followed by a fixed -1
                // and an empty string.
                getListener().onDownloadError(TapCSJSplashInnerAd.this, l, l, l1, s1, s, -1, "");
            }

            // hasFinished and hasInstalled belong to this listener instance, so each innerShow
            // call builds fresh ones and completion and install are reported at most once per
            // show.
            final AtomicBoolean hasFinished = new AtomicBoolean(false);

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (hasFinished.compareAndSet(false, true)) {
                    getListener().onDownloadComplete(TapCSJSplashInnerAd.this, totalBytes, totalBytes, appName, fileName);
                }
            }

            final AtomicBoolean hasInstalled = new AtomicBoolean(false);

            @Override
            public void onInstalled(String s, String appName) {
                if (hasInstalled.compareAndSet(false, true)) {
                    // No size is known at install time, so 0 is passed.
                    getListener().onInstalled(TapCSJSplashInnerAd.this, 0, appName, s);
                }
            }
        });
        // The activity is null when the container's context chain holds none.
        getListener().codebitShow(TapCSJSplashInnerAd.this, this.resolveActivity(adContainer));

        ad.showSplashView(adContainer);
    }

    @Override
    public long getExpirationTimestamp() {
        return expirationTimestamp;
    }

    @Override
    public void destroy() {
        super.destroy();

        // Dropping the reference makes isValid false and turns the bidding and info methods into
        // no-ops.
        ad = null;
    }

    @Override
    public boolean isValid() {
        return ad != null;
    }

    @Override
    protected long getAAA() {
        if (ad == null) return 0;
        return Utils.getCSJPrice(ad);
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        if (ad == null) return;
        // Prices go to the SDK as double; a win reports the second price, and a loss reports the
        // winning price with the fixed reason "102".
        ad.win((double) secondPrice);
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        if (ad == null) return;
        ad.loss((double) winPrice, "102", winBidder);
    }

    /**
     * Walks the ContextWrapper chain down to an Activity. The loop stops when a wrapper returns
     * itself as its base, and it ends when the base is null or is not a wrapper, returning null in
     * both cases.
     */
    private Activity resolveActivity(View view) {
        if (view == null) return null;
        Context context = view.getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        while (context instanceof ContextWrapper) {

            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (context == baseContext) {
                break;
            }
            context = baseContext;
            if (context instanceof Activity) {
                return (Activity) context;
            }
        }
        return null;
    }

}
