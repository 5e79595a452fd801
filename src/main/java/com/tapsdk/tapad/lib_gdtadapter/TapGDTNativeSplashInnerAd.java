/*
 * Adapts one loaded native unified ad from the network SDK into a DirichletNativeSplashInnerAd.
 * The getters read title, images, score, compliance data and price from the wrapped adData, and
 * return empty values once it is null. bindNativeSplashInteraction wraps the caller's container in
 * a NativeAdContainer and binds the click and creative views. It then registers listeners that
 * forward exposure, click, error, app-status and video events to the base class's notify methods.
 * In video mode, getInternalAdView must create the MediaView before binding, because binding only
 * uses an existing view. destroy sets the shared released flag once, after which every callback
 * returns early, then drops and destroys the ad.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeADMediaListener;
import com.qq.e.ads.nativ.NativeUnifiedADAppMiitInfo;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.compliance.DownloadConfirmCallBack;
import com.qq.e.comm.compliance.DownloadConfirmListener;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.ads.DirichletNativeSplashInnerAd;
import com.tapsdk.tapad.group.ads.entities.ComplianceInfo;
import com.tapsdk.tapad.group.ads.entities.ImageInfo;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;
import com.tapsdk.tapad.lib_gdtadapter.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapGDTNativeSplashInnerAd extends DirichletNativeSplashInnerAd {
    /**
     * Created lazily by getInternalAdView under a double-checked lock and cleared by destroy. It
     * is volatile so a view published inside the lock is seen by the unlocked fast-path read.
     */
    private volatile MediaView mediaView;
    /**
     * Set only by destroy. Every listener and timer callback checks it first, so nothing is
     * reported for a torn-down ad.
     */
    private final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * True from a download-start status until the next stop. startDownload flips it with
     * compareAndSet so a repeated start status creates only one timer. While it is set, the
     * download confirm listener cancels new confirmations.
     */
    private final AtomicBoolean haveDownloading = new AtomicBoolean(false);
    private final DirichletAdRequest adRequest;
    /**
     * Fallback context for getInternalAdView when the caller passes none; it is held weakly.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Created by startDownload and cancelled and nulled by stopDownload, together with
     * progressTimerTask.
     */
    private Timer progressTimer;
    private TimerTask progressTimerTask;
    /**
     * Estimated downloaded bytes, written by each progress tick and reported with download error
     * and pause events. It stays 0 if no tick has run.
     */
    private long curBytes = 0;

    private NativeUnifiedADData adData;

    public TapGDTNativeSplashInnerAd(NativeUnifiedADData adData, DirichletAdRequest request, Context context) {
        this.adData = adData;

        this.adRequest = request;
        this.contextRef = new WeakReference<>(context);
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        // After destroy, adData is null, so this and the other getters fall back to empty or zero
        // values.
        if (adData == null) {
            return Collections.emptyMap();
        }

        return UIUtils.transferExtraInfo(adData.getExtraInfo());
    }

    @Override
    public String getIconUrl() {
        if (adData == null) {
            return "";
        }

        return adData.getIconUrl();
    }

    @Override
    public float getScore() {
        if (adData == null) {
            return 0F;
        }

        return adData.getAppScore();
    }

    @Override
    public List<ImageInfo> getImageInfoList() {
        if (adData == null) {
            return Collections.emptyList();
        }

        // The main image comes first, with the ad's picture width and height. Every URL from the
        // image list follows with width and height 0, and nothing is de-duplicated.
        List<ImageInfo> res = new ArrayList<>();
        addImageInfo(res, adData.getImgUrl(), adData.getPictureWidth(), adData.getPictureHeight());

        List<String> imageUrls = adData.getImgList();
        if (imageUrls != null) {
            for (String imageUrl : imageUrls) {
                addImageInfo(res, imageUrl, 0, 0);
            }
        }
        return res;
    }

    private void addImageInfo(List<ImageInfo> target, String _imageUrl, int _width, int _height) {
        // A null target or a null or empty URL adds nothing, so the result holds entries only for
        // non-empty URLs.
        if (target == null || _imageUrl == null || _imageUrl.length() == 0) {
            return;
        }
        ImageInfo imageInfo = new ImageInfo();
        imageInfo.imageUrl = _imageUrl;
        imageInfo.width = _width;
        imageInfo.height = _height;
        target.add(imageInfo);
    }

    @Override
    public String getTitle() {
        if (adData == null) {
            return "";
        }

        return adData.getTitle();
    }

    @Override
    public String getDescription() {
        if (adData == null) {
            return "";
        }

        return adData.getDesc();
    }

    @Override
    public long getApkSizeBytes() {
        // The package size comes from the app compliance info; it is 0 when the ad or that info is
        // missing.
        NativeUnifiedADAppMiitInfo miitInfo = adData == null ? null : adData.getAppMiitInfo();
        return miitInfo == null ? 0 : miitInfo.getPackageSizeBytes();
    }

    @Override
    public int getInteractionType() {
        // Returns 1 only for a live app ad; any other ad, or a released one, gives 0.
        if (adData == null
                || !adData.isAppAd()) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getImageMode() {
        // pattern type 2 is a native video ad
        if (adData == null || adData.getAdPatternType() != 2) {
            // Every other pattern, and a released ad, fall back to mode 1. getInternalAdView and
            // the media binding act only in mode 2.
            return 1;
        }
        return 2;
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        // The compliance info is captured once per call. Each getter of the returned object turns
        // a missing info object or a null field into an empty string, and the logo icon URL is
        // always empty.
        NativeUnifiedADAppMiitInfo miitInfo = adData == null ? null : adData.getAppMiitInfo();
        return new ComplianceInfo() {
            @Override
            public String getAppName() {
                return miitInfo == null || miitInfo.getAppName() == null ? "" : miitInfo.getAppName();
            }

            @Override
            public String getAppVersion() {
                return miitInfo == null || miitInfo.getVersionName() == null ? "" : miitInfo.getVersionName();
            }

            @Override
            public String getDeveloperName() {
                return miitInfo == null || miitInfo.getAuthorName() == null ? "" : miitInfo.getAuthorName();
            }

            @Override
            public String getPrivacyUrl() {
                return miitInfo == null || miitInfo.getPrivacyAgreement() == null ? "" : miitInfo.getPrivacyAgreement();
            }

            @Override
            public String getFunctionDescUrl() {
                return miitInfo == null || miitInfo.getDescriptionUrl() == null ? "" : miitInfo.getDescriptionUrl();
            }

            @Override
            public String getPermissionUrl() {
                return miitInfo == null || miitInfo.getPermissionsUrl() == null ? "" : miitInfo.getPermissionsUrl();
            }

            @Override
            public String getAdLogIconUrl() {
                return "";
            }
        };
    }

    @Override
    protected View getInternalAdView(Context context) {
        // Non-video ads get no internal view. For video, the first call builds a MediaView sized
        // by resolveWidth and resolveHeight, and later calls return the same instance.
        if (getImageMode() != 2) {
            return null;
        }

        // Fast path without locking. The null re-check inside the synchronized block stops two
        // threads from each creating a view.
        View existing = mediaView;
        if (existing != null) {
            return existing;
        }

        synchronized (this) {
            if (mediaView == null) {
                // Prefers the passed context, then the constructor's context. If both are gone, no
                // view is stored and a later call can try again.
                Context viewContext = context != null ? context : contextRef.get();
                if (viewContext == null) {
                    return null;
                }
                MediaView createdView = new MediaView(viewContext);
                createdView.setLayoutParams(new FrameLayout.LayoutParams(
                        resolveWidth(viewContext),
                        resolveHeight(viewContext)
                ));
                createdView.setVisibility(View.VISIBLE);
                mediaView = createdView;
            }
            return mediaView;
        }
    }

    @Override
    protected void bindNativeSplashInteraction(
            Activity activity,
            DirichletAdNativeContainer adContainer,
            List<View> clickViews,
            List<View> creativeViews
    ) {
        NativeUnifiedADData boundAdData = adData;
        // Binding needs a live ad; after destroy this throws IllegalStateException.
        if (boundAdData == null) {
            throw new IllegalStateException("gdt native ad is null");
        }

        // The SDK's NativeAdContainer becomes the inner container of the caller's
        // DirichletAdNativeContainer. bindAdToView then attaches the ad, its logo and the click
        // and creative views to it.
        NativeAdContainer nativeAdContainer = new NativeAdContainer(activity);
        adContainer.initContainer(nativeAdContainer);
        boundAdData.bindAdToView(
                activity,
                nativeAdContainer,
                getAdLogoLayoutParams(activity),
                creativeViews,
                clickViews
        );

        boundAdData.setNativeAdEventListener(new NativeADEventListener() {
            // App name and size are read once when the listener is created and reused for every
            // download event it reports.
            final String appName = getComplianceInfo().getAppName();
            final long apkSize = getApkSizeBytes();

            @Override
            public void onADExposed() {
                if (released.get()) {
                    return;
                }
                notifySplashAdShow(adContainer);
            }

            @Override
            public void onADClicked() {
                if (released.get()) {
                    return;
                }
                notifySplashAdClick(adContainer);
            }

            @Override
            public void onADError(AdError adError) {
                if (released.get()) {
                    return;
                }
                notifyRenderFail(adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADStatusChanged() {
                if (released.get()) {
                    return;
                }
                // Each status value is tested on its own. 4 starts progress polling, while 8, 1,
                // 16 and 32 stop polling and report complete, installed, error and pause
                // respectively. Any other value is ignored.
                int status = boundAdData.getAppStatus();
                if (status == 4) {
                    startDownload(boundAdData, appName, apkSize);
                }
                if (status == 8) {
                    stopDownload();
                    notifyDownloadComplete(apkSize, apkSize, appName, "");
                }
                if (status == 1) {
                    stopDownload();
                    notifyInstalled(apkSize, appName, "");
                }
                if (status == 16) {
                    stopDownload();
                    // Error and pause carry the last progress estimate. For example, after a 40%
                    // tick on a 50,000,000-byte package, they report 20,000,000.
                    notifyDownloadError(apkSize, apkSize, curBytes, appName, "", -1, "");
                }
                if (status == 32) {
                    stopDownload();
                    notifyDownloadPause(apkSize, apkSize, curBytes, appName, "");
                }
            }
        });

        // Video is bound only if getInternalAdView has already created mediaView. The options play
        // muted with a cover image and a progress bar, and disable user control.
        if (mediaView != null && getImageMode() == 2) {
            boundAdData.bindMediaView(
                    mediaView,
                    new VideoOption.Builder()
                            .setAutoPlayMuted(true)
                            .setAutoPlayPolicy(1)
                            .setNeedCoverImage(true)
                            .setNeedProgressBar(true)
                            .setEnableUserControl(false)
                            .build(),
                    mediaListener
            );
        }

        // The confirm listener is installed when there is no config or no space config, or when
        // double window is off.
        if (getConfig() == null || getConfig().getSpaceConfig() == null || !getConfig().getSpaceConfig().isDoubleWindow()) {
            boundAdData.setDownloadConfirmListener(new DownloadConfirmListener() {
                @Override
                public void onDownloadConfirm(

                        Activity activity,
                        int confirmType,
                        String confirmMessage,
                        final DownloadConfirmCallBack downloadConfirmCallBack
                ) {
                    // After release every confirmation is cancelled. Otherwise a confirmation is
                    // cancelled while a download is being tracked, and confirmed without prompting
                    // when none is.
                    if (released.get()) {
                        downloadConfirmCallBack.onCancel();
                        return;
                    }
                    if (haveDownloading.get()) {
                        downloadConfirmCallBack.onCancel();
                    } else {
                        downloadConfirmCallBack.onConfirm();
                    }
                }
            });
        }
    }

    private void startDownload(final NativeUnifiedADData downloadAdData, final String appName, final long apkSize) {
        if (released.get()) {
            return;
        }
        // Only the call that flips haveDownloading from false to true reports the start and
        // schedules the task. The task runs at once, then every 300 ms until stopDownload cancels
        // it.
        if (haveDownloading.compareAndSet(false, true)) {
            notifyDownloadStart(apkSize, appName, "");
            progressTimer = new Timer();
            progressTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (released.get()) {
                        return;
                    }
                    int progress;
                    try {
                        // If reading progress throws, that tick is skipped and the timer keeps
                        // running.
                        progress = downloadAdData.getProgress();
                    } catch (Exception e) {
                        return;
                    }
                    // Checked again because destroy may have run while progress was being read.
                    if (released.get()) {
                        return;
                    }
                    // Progress is a percentage, so this gives the proportional byte count in long
                    // arithmetic, e.g. 50,000,000 at 40 gives 20,000,000.
                    curBytes = apkSize * progress / 100;
                    notifyDownloadProgress(apkSize, apkSize, progress, appName);
                }
            };
            progressTimer.schedule(progressTimerTask, 0, 300);
        }
    }

    private void stopDownload() {
        // Clearing the flag first lets a later status 4 start a fresh timer. With nothing running,
        // the call only clears the flag.
        haveDownloading.set(false);
        if (progressTimerTask != null) {
            progressTimerTask.cancel();
            progressTimerTask = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private int resolveWidth(Context context) {
        // Width priority is the requested image width, then the requested view width, taking the
        // first positive one, then a screen dimension.
        if (adRequest != null && adRequest.expressImageAcceptedWidth > 0) {
            return adRequest.expressImageAcceptedWidth;
        } else if (adRequest != null && adRequest.expressViewAcceptedWidth > 0) {
            return adRequest.expressViewAcceptedWidth;
        }
        return resolveScreenDimension(context, true);
    }

    private int resolveHeight(Context context) {
        // Same priority as resolveWidth, applied to heights.
        if (adRequest != null && adRequest.expressImageAcceptedHeight > 0) {
            return adRequest.expressImageAcceptedHeight;
        } else if (adRequest != null && adRequest.expressViewAcceptedHeight > 0) {
            return adRequest.expressViewAcceptedHeight;
        }
        return resolveScreenDimension(context, false);
    }

    private int resolveScreenDimension(Context context, boolean isWidth) {
        final int screenWidth = UIUtils.getScreenWidthInPx(context);
        final int screenHeight = UIUtils.getScreenHeightInPx(context);

        // Screen type 1 makes the width the longer side, and type 2 makes it the shorter side. No
        // config or another type uses the raw screen size. For a 1080x2340 screen, type 1 gives
        // 2340 wide by 1080 high.
        if (getConfig() != null && getConfig().getScreenType() == 1) {
            return isWidth ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight);
        }
        if (getConfig() != null && getConfig().getScreenType() == 2) {
            return isWidth ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight);
        }
        return isWidth ? screenWidth : screenHeight;
    }

    /**
     * Forwards video lifecycle callbacks to the base class and drops all of them after release.
     * Init, loading, loaded and click are ignored, and stop is reported as a pause.
     */
    private final NativeADMediaListener mediaListener = new NativeADMediaListener() {
        @Override
        public void onVideoInit() {
            // no-op
        }

        @Override
        public void onVideoLoading() {
            // no-op
        }

        @Override
        public void onVideoReady() {
            if (released.get()) {
                return;
            }
            notifyVideoPrepared();
        }

        @Override
        public void onVideoLoaded(int i) {
            // no-op
        }

        @Override
        public void onVideoStart() {
            if (released.get()) {
                return;
            }
            notifyVideoStart();
        }

        @Override
        public void onVideoPause() {
            if (released.get()) {
                return;
            }
            notifyVideoPause();
        }

        @Override
        public void onVideoResume() {
            if (released.get()) {
                return;
            }
            notifyVideoResume();
        }

        @Override
        public void onVideoCompleted() {
            if (released.get()) {
                return;
            }
            notifyVideoComplete(0);
        }

        @Override
        public void onVideoError(AdError adError) {
            if (released.get()) {
                return;
            }
            notifyVideoError(adError.getErrorCode(), adError.getErrorMsg());
        }

        @Override
        public void onVideoStop() {
            if (released.get()) {
                return;
            }
            notifyVideoPause();
        }

        @Override
        public void onVideoClicked() {
            // no-op
        }
    };

    @Override
    public void destroy() {
        // compareAndSet lets only the first call proceed. It stops polling, nulls adData so
        // getters return empty values and isValid turns false, detaches both listeners, and
        // destroys the ad.
        if (!released.compareAndSet(false, true)) {
            return;
        }
        super.destroy();
        stopDownload();
        NativeUnifiedADData currentAdData = adData;
        adData = null;
        if (currentAdData != null) {
            // Failures while detaching listeners are ignored so the ad is still destroyed and the
            // media view reference cleared.
            try {
                currentAdData.setNativeAdEventListener(null);
            } catch (Exception ignore) {
            }
            try {
                currentAdData.setDownloadConfirmListener(null);
            } catch (Exception ignore) {
            }
            currentAdData.destroy();
        }
        mediaView = null;
    }

    @Override
    public boolean isValid() {
        return adData != null && adData.isValid();
    }

    @Override
    protected long getAAA() {
        // Returns the ad's eCPM, or 0 once released.
        return adData == null ? 0 : adData.getECPM();
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        // Win and loss notices are sent through the maps built by Utils only while the ad is held.
        // After destroy they are dropped.
        if (adData != null) {
            adData.sendWinNotification(Utils.getWinMap(secondPrice, winPrice));
        }
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        if (adData != null) {
            adData.sendLossNotification(Utils.getLossMap(winPrice, lossReason, winBidder));
        }
    }
}
