/*
 * Adapts a TTFeedAd to the DirichletNativeSplashInnerAd contract, guarding every access against a
 * null feedAd. The base class drives display through getInternalAdView and
 * bindNativeSplashInteraction. Binding builds the container, adds the ad logo, registers click and
 * show callbacks, and attaches the two listener fields, so SDK events reach the base's notify
 * methods. The released flag is the shared state. destroy sets it once, clears feedAd and detaches
 * the listeners, and every callback checks it first, so events arriving after teardown are
 * dropped. After destroy, getters return empty or zero values and isValid returns false.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tapsdk.tapad.group.ads.DirichletNativeSplashInnerAd;
import com.tapsdk.tapad.group.ads.entities.ComplianceInfo;
import com.tapsdk.tapad.group.ads.entities.ImageInfo;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;
import com.tapsdk.tapad.lib_csjadapter.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapCSJNativeSplashInnerAd extends DirichletNativeSplashInnerAd {
    /**
     * Only destroy sets this, and only once. Every SDK callback below returns early once it is
     * true.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Forwards download callbacks through the base notify methods. The size argument comes from
     * getApkSizeBytes(), which would read 0 once feedAd is cleared.
     */
    private final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        // isDownloading lets notifyDownloadStart fire on the first active tick, and again after a
        // pause or failure clears it; hasFinished and hasInstalled make completion and install
        // notifications one-shot.
        private final AtomicBoolean isDownloading = new AtomicBoolean(false);
        private final AtomicBoolean hasFinished = new AtomicBoolean(false);
        private final AtomicBoolean hasInstalled = new AtomicBoolean(false);

        @Override
        public void onIdle() {
        }

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            // Progress needs a known total. A tick with totalBytes 0 skips progress, but the start
            // notification below still fires on the first tick.
            if (totalBytes > 0) {
                notifyDownloadProgress(getApkSizeBytes(), totalBytes, currBytes, appName, fileName);
            }

            if (isDownloading.compareAndSet(false, true)) {
                notifyDownloadStart(getApkSizeBytes(), appName, fileName);
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            isDownloading.set(false);
            notifyDownloadPause(getApkSizeBytes(), totalBytes, currBytes, appName, fileName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            isDownloading.set(false);
            // The error is reported with code -1 and an empty message, since this SDK callback
            // supplies neither.
            notifyDownloadError(getApkSizeBytes(), totalBytes, currBytes, appName, fileName, -1, "");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (released.get()) {
                return;
            }
            if (hasFinished.compareAndSet(false, true)) {
                notifyDownloadComplete(getApkSizeBytes(), totalBytes, appName, fileName);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (released.get()) {
                return;
            }
            if (hasInstalled.compareAndSet(false, true)) {
                notifyInstalled(getApkSizeBytes(), appName, fileName);
            }
        }
    };
    private final TTFeedAd.VideoAdListener videoAdListener = new TTFeedAd.VideoAdListener() {
        // Holds the last duration from onProgressUpdate, which onVideoAdComplete reports; it stays
        // 0 if no progress update arrived first.
        private long duration;

        @Override
        public void onVideoLoad(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            notifyVideoPrepared();
        }

        @Override
        public void onVideoError(int errorCode, int extraCode) {
            if (released.get()) {
                return;
            }
            notifyVideoError(errorCode, String.valueOf(extraCode));
        }

        @Override
        public void onVideoAdStartPlay(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            notifyVideoStart();
        }

        @Override
        public void onVideoAdPaused(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            notifyVideoPause();
        }

        @Override
        public void onVideoAdContinuePlay(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            notifyVideoResume();
        }

        @Override
        public void onProgressUpdate(long current, long duration) {
            if (released.get()) {
                return;
            }
            this.duration = duration;
        }

        @Override
        public void onVideoAdComplete(TTFeedAd ad) {
            if (released.get()) {
                return;
            }
            notifyVideoComplete(duration);
        }
    };
    /**
     * Not final, because destroy sets it to null. The null checks in every method rely on that to
     * return fallbacks after teardown.
     */
    private TTFeedAd feedAd;

    public TapCSJNativeSplashInnerAd(TTFeedAd feedAd) {
        this.feedAd = feedAd;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        // Returns an immutable empty map once the ad is gone.
        return feedAd == null ? Collections.emptyMap() : UIUtils.transferExtraInfo(feedAd.getMediaExtraInfo());
    }

    @Override
    public String getIconUrl() {
        // Both a missing ad and a missing icon yield "".
        TTImage icon = feedAd == null ? null : feedAd.getIcon();
        return icon == null ? "" : icon.getImageUrl();
    }

    @Override
    public float getScore() {
        return feedAd == null ? 0 : feedAd.getAppScore();
    }

    @Override
    public List<ImageInfo> getImageInfoList() {
        // A missing ad or a null list gives an immutable empty list. Null entries are skipped, so
        // the result can be shorter than the SDK list.
        if (feedAd == null || feedAd.getImageList() == null) {
            return Collections.emptyList();
        }

        List<ImageInfo> res = new ArrayList<>();
        for (TTImage ttImage : feedAd.getImageList()) {
            if (ttImage == null) {
                continue;
            }
            ImageInfo imageInfo = new ImageInfo();
            imageInfo.imageUrl = ttImage.getImageUrl();
            imageInfo.width = ttImage.getWidth();
            imageInfo.height = ttImage.getHeight();
            res.add(imageInfo);
        }
        return res;
    }

    @Override
    public String getTitle() {
        return feedAd == null ? "" : feedAd.getTitle();
    }

    @Override
    public String getDescription() {
        return feedAd == null ? "" : feedAd.getDescription();
    }

    @Override
    public long getApkSizeBytes() {
        return feedAd == null ? 0 : feedAd.getAppSize();
    }

    @Override
    public int getInteractionType() {
        // SDK type 4 maps to 1; any other type, or no ad, maps to 0.
        if (feedAd != null && feedAd.getInteractionType() == 4) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getImageMode() {
        // With no ad, mode 1 is the default. Otherwise SDK modes 5 and 15 map to 2, and all others
        // map to 1.
        if (feedAd == null) {
            return 1;
        }

        int imageMode = feedAd.getImageMode();
        if (imageMode == 5 || imageMode == 15) {
            return 2;
        }
        return 1;
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        // The snapshot is taken at call time and held by the anonymous object, so it still answers
        // after destroy; each null field reads as "".
        final com.bytedance.sdk.openadsdk.ComplianceInfo capturedInfo = feedAd == null ? null : feedAd.getComplianceInfo();
        return new ComplianceInfo() {
            @Override
            public String getAppName() {
                return capturedInfo != null && capturedInfo.getAppName() != null ? capturedInfo.getAppName() : "";
            }

            @Override
            public String getAppVersion() {
                return capturedInfo != null && capturedInfo.getAppVersion() != null ? capturedInfo.getAppVersion() : "";
            }

            @Override
            public String getDeveloperName() {
                return capturedInfo != null && capturedInfo.getDeveloperName() != null ? capturedInfo.getDeveloperName() : "";
            }

            @Override
            public String getPrivacyUrl() {
                return capturedInfo != null && capturedInfo.getPrivacyUrl() != null ? capturedInfo.getPrivacyUrl() : "";
            }

            @Override
            public String getFunctionDescUrl() {
                return capturedInfo != null && capturedInfo.getFunctionDescUrl() != null ? capturedInfo.getFunctionDescUrl() : "";
            }

            @Override
            public String getPermissionUrl() {
                return capturedInfo != null && capturedInfo.getPermissionUrl() != null ? capturedInfo.getPermissionUrl() : "";
            }

            @Override
            public String getAdLogIconUrl() {
                return "";
            }
        };
    }

    @Override
    protected View getInternalAdView(Context context) {
        // Returns null once destroyed.
        return feedAd == null ? null : feedAd.getAdView();
    }

    @Override
    protected void bindNativeSplashInteraction(Activity activity, DirichletAdNativeContainer adContainer, List<View> clickViews, List<View> creativeViews) {
        // A local copy means the whole binding uses one ad even if destroy clears the field
        // meanwhile. A missing ad throws IllegalStateException instead of binding nothing.
        final TTFeedAd boundFeedAd = feedAd;
        if (boundFeedAd == null) {
            throw new IllegalStateException("csj native ad is null");
        }

        // initContainer receives a fresh FrameLayout on each bind.
        FrameLayout newContainer = new FrameLayout(activity);
        adContainer.initContainer(newContainer);

        // The logo is added before registration and skipped entirely when the SDK gives no bitmap.
        addCsjAdLogo(activity, adContainer, boundFeedAd);

        boundFeedAd.setActivityForDownloadApp(activity);
        // Each link is null-checked, so a missing config or space config means single-window.
        boolean doubleWindow = getConfig() != null
                && getConfig().getSpaceConfig() != null
                && getConfig().getSpaceConfig().isDoubleWindow();
        // In double-window mode, creativeViews fills the first list slot after clickViews and the
        // next slot gets an empty list; otherwise the two are swapped.
        boundFeedAd.registerViewForInteraction(adContainer, null, clickViews,
                doubleWindow ? creativeViews : Collections.emptyList(),
                doubleWindow ? Collections.emptyList() : creativeViews,
                null,
                new TTNativeAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, TTNativeAd ad) {
                        // Both click kinds go to notifySplashAdClick, so the base sees normal and
                        // creative clicks alike.
                        if (released.get()) {
                            return;
                        }
                        notifySplashAdClick(view);
                    }

                    @Override
                    public void onAdCreativeClick(View view, TTNativeAd ad) {
                        if (released.get()) {
                            return;
                        }
                        notifySplashAdClick(view);
                    }

                    @Override
                    public void onAdShow(TTNativeAd ad) {
                        if (released.get()) {
                            return;
                        }
                        // The show event reports the Dirichlet container.
                        notifySplashAdShow(adContainer);
                    }
                });
        // The listener fields are reused here, so destroy detaches these same instances.
        boundFeedAd.setDownloadListener(downloadListener);
        boundFeedAd.setVideoAdListener(videoAdListener);
    }

    private void addCsjAdLogo(Activity activity, DirichletAdNativeContainer adContainer, TTFeedAd boundFeedAd) {
        Bitmap adLogo = boundFeedAd.getAdLogo();
        if (adLogo == null) {
            return;
        }

        FrameLayout logoContainer = new FrameLayout(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(adLogo);
        // FIT_CENTER keeps the bitmap's aspect ratio inside the small logo frame.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        logoContainer.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Position comes from getAdLogoLayoutParams, but width and height are overridden to 32 dp
        // by 14 dp.
        FrameLayout.LayoutParams params = getAdLogoLayoutParams(activity);
        params.width = UIUtils.dp2px(activity, 32);
        params.height = UIUtils.dp2px(activity, 14);
        adContainer.addView(logoContainer, params);
    }

    @Override
    public void destroy() {
        // compareAndSet makes destroy idempotent: a second call returns at once, so base and SDK
        // teardown each run once.
        if (!released.compareAndSet(false, true)) {
            return;
        }

        super.destroy();
        // Clearing the field first makes the getters, isValid and the bid methods fall back to
        // empty results while teardown finishes.
        TTFeedAd currentFeedAd = feedAd;
        feedAd = null;
        if (currentFeedAd != null) {
            // Each detach is wrapped on its own, so an exception from one is ignored and the other
            // detach and the final destroy still run.
            try {
                currentFeedAd.setDownloadListener(null);
            } catch (Exception ignored) {
            }
            try {
                currentFeedAd.setVideoAdListener(null);
            } catch (Exception ignored) {
            }
            currentFeedAd.destroy();
        }
    }

    @Override
    public boolean isValid() {
        // True until destroy clears the ad.
        return feedAd != null;
    }

    @Override
    protected long getAAA() {
        // Returns 0 once destroyed; otherwise it returns whatever Utils.getCSJPrice derives from
        // the ad.
        return feedAd == null ? 0 : Utils.getCSJPrice(feedAd);
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        // After destroy this does nothing. Otherwise secondPrice is reported, widened to double.
        if (feedAd != null) {
            feedAd.win((double) secondPrice);
        }
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        if (feedAd != null) {
            // After destroy this does nothing. Otherwise the SDK receives winPrice, the fixed code
            // "102" and winBidder.
            feedAd.loss((double) winPrice, "102", winBidder);
        }
    }
}
