/*
 * Wraps one CSJ express banner (TTNativeExpressAd) as a DirichletBannerInnerAd and forwards its
 * click, show, render, dislike and download callbacks to getListener(). The views it hands out are
 * sized to the pixel width and height fixed at construction, both when a view is fetched and when
 * the SDK reports a successful render. innerShow gets the view through getInternalBannerView,
 * which starts ad.render() the first time, and pins it to the top or bottom of the activity's
 * content frame. Pricing and win/loss reports go straight to the wrapped ad.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapCSJBannerInnerAd extends DirichletBannerInnerAd {
    private final TTNativeExpressAd ad;
    private final int bannerWidthPx;
    private final int bannerHeightPx;
    /**
     * Set on the first getInternalBannerView call, so ad.render() runs once however often the view
     * is requested, even if two threads ask at the same moment.
     */
    private final AtomicBoolean renderRequested = new AtomicBoolean(false);

    /**
     * The SDK listeners are registered here, so events that arrive before the view is first
     * requested still reach getListener().
     */
    TapCSJBannerInnerAd(TTNativeExpressAd ad, Context context, int bannerWidthPx, int bannerHeightPx) {
        this.ad = ad;
        this.bannerWidthPx = bannerWidthPx;
        this.bannerHeightPx = bannerHeightPx;
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override
            public void onAdClicked(View view, int i) {
                getListener().onClick(TapCSJBannerInnerAd.this, view, null);
            }

            @Override
            public void onAdShow(View view, int i) {
                getListener().onShow(TapCSJBannerInnerAd.this, view);
            }

            @Override
            public void onRenderFail(View view, String s, int i) {
                getListener().onRenderFail(TapCSJBannerInnerAd.this, view, i, s);
            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {
                // The view is sized before it is forwarded, so the listener receives it already
                // carrying the banner's width and height layout params.
                applyBannerLayout(view);
                getListener().onRenderSuccess(TapCSJBannerInnerAd.this, view, width, height);
            }
        });

        // The dislike callback needs an Activity, so with any other context none is set.
        // Exceptions thrown while registering it are swallowed so construction still completes.
        if (context instanceof Activity) {
            try {
                ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
                    @Override
                    public void onShow() {

                    }

                    @Override
                    public void onSelected(int position, String value, boolean enforce) {
                        // Every dislike choice is reported as the ad being closed, whatever its
                        // position or value.
                        getListener().onClose(TapCSJBannerInnerAd.this);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            } catch (Exception ignored) {
            }
        }

        ad.setDownloadListener(new TTAppDownloadListener() {
            // Cleared on pause and on failure, so the next active callback reports onDownloadStart
            // again. hasFinished and hasInstalled are never cleared, so completion and install are
            // each reported at most once per ad.
            private final AtomicBoolean isDownloading = new AtomicBoolean(false);
            final AtomicBoolean hasFinished = new AtomicBoolean(false);
            final AtomicBoolean hasInstalled = new AtomicBoolean(false);

            @Override
            public void onIdle() {

            }

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                // Progress is skipped while the total size is zero or negative. The total is
                // passed in both size arguments of the listener call.
                if (totalBytes > 0) {
                    getListener().onDownloadProgress(TapCSJBannerInnerAd.this, totalBytes, totalBytes, currBytes, appName, fileName);
                }
                if (isDownloading.compareAndSet(false, true)) {
                    getListener().onDownloadStart(TapCSJBannerInnerAd.this, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                isDownloading.set(false);
                getListener().onDownloadPause(TapCSJBannerInnerAd.this, totalBytes, totalBytes, currBytes, appName, fileName);
            }

            @Override
            public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                isDownloading.set(false);
                getListener().onDownloadError(TapCSJBannerInnerAd.this, totalBytes, totalBytes, currBytes,
                        appName, fileName, -1, "");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                if (hasFinished.compareAndSet(false, true)) {
                    getListener().onDownloadComplete(TapCSJBannerInnerAd.this, totalBytes, totalBytes, appName, fileName);
                }
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                if (hasInstalled.compareAndSet(false, true)) {
                    getListener().onInstalled(TapCSJBannerInnerAd.this, 0, appName, fileName);
                }
            }
        });
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        return UIUtils.transferExtraInfo(ad.getMediaExtraInfo());
    }

    @Override
    protected View getInternalBannerView() {
        if (renderRequested.compareAndSet(false, true)) {
            ad.render();
        }
        View view = ad.getExpressAdView();
        // applyBannerLayout tolerates a null view, so a missing express view still reaches
        // codebitGetView and the caller; innerShow then reports it as a render failure.
        applyBannerLayout(view);
        getListener().codebitGetView(this, view);
        return view;
    }

    @Override
    public View getBannerView() {
        // Forces the configured pixel size onto whatever view the base class returns. Params of
        // another type keep their type and other fields, and only width and height are
        // overwritten.
        View view = super.getBannerView();
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            if (params == null) {
                params = new FrameLayout.LayoutParams(bannerWidthPx, bannerHeightPx);
            } else {
                params.width = bannerWidthPx;
                params.height = bannerHeightPx;
            }
            view.setLayoutParams(params);
        }
        return view;
    }

    /**
     * Sets a fresh FrameLayout params object when the view has none or has FrameLayout params,
     * keeping gravity and margins. Params of any other type are kept and only their size is set.
     */
    private void applyBannerLayout(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams current = view.getLayoutParams();
        FrameLayout.LayoutParams params;
        if (current instanceof FrameLayout.LayoutParams) {
            params = new FrameLayout.LayoutParams((FrameLayout.LayoutParams) current);
        } else if (current != null) {
            current.width = bannerWidthPx;
            current.height = bannerHeightPx;
            view.setLayoutParams(current);
            return;
        } else {
            params = new FrameLayout.LayoutParams(bannerWidthPx, bannerHeightPx);
        }
        params.width = bannerWidthPx;
        params.height = bannerHeightPx;
        view.setLayoutParams(params);
    }

    @Override
    protected void innerShow(Activity activity, int position, int margin) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(bannerWidthPx, bannerHeightPx);
        // Position 0 pins the banner to the top with the margin above it, and any other value pins
        // it to the bottom. For example, position 1 with margin 20 puts it bottom-centred, 20 px
        // above the bottom edge.
        if (position == 0) {
            layoutParams.setMargins(0, margin, 0, 0);
            layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            layoutParams.setMargins(0, 0, 0, margin);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }
        View bannerView = getInternalBannerView();
        if (bannerView == null) {
            getListener().onRenderFail(this, null, -1, "banner view 为空");
            return;
        }
        // A view can have only one parent, so it is detached from any earlier container first;
        // without this step addView would throw.
        ViewParent parent = bannerView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(bannerView);
        }
        // The activity's android.R.id.content frame is cast to FrameLayout so that the gravity and
        // margins in layoutParams take effect.
        FrameLayout decorView = (FrameLayout) activity
                .getWindow()
                .getDecorView()
                .findViewById(android.R.id.content);
        decorView.addView(bannerView, layoutParams);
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
    protected long getAAA() {
        return Utils.getCSJPrice(ad);
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        // Only secondPrice reaches the SDK win call, converted to double.
        ad.win((double) secondPrice);
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        // Reports winPrice as a double, together with the fixed code "102" and the winning bidder.
        ad.loss((double) winPrice, "102", winBidder);
    }
}
