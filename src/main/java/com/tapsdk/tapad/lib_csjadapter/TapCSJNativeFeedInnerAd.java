/*
 * Adapts a TTFeedAd from the openadsdk library to the DirichletNativeFeedInnerAd contract. The
 * getters copy title, images, app size, score and compliance fields straight from the wrapped ad.
 * registerViewForInteraction wires the ad into a view: it prepares the container, overlays the ad
 * logo, and registers click and show callbacks plus download and video listeners. Those listeners
 * forward each event to getListener() with this wrapper as the source. Bid outcomes go back to the
 * ad through innerWin and innerLoss. The constructor argument must be non-null, since the methods
 * dereference feedAd directly.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTImage;
import com.bytedance.sdk.openadsdk.TTNativeAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedAd;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;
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

public class TapCSJNativeFeedInnerAd extends DirichletNativeFeedInnerAd {
    /**
     * The wrapped SDK ad; every getter, callback and bid method in this class reads from it.
     */
    TTFeedAd feedAd;

    public TapCSJNativeFeedInnerAd(TTFeedAd feedAd) {
        this.feedAd = feedAd;
    }

    @Override
    protected Map<String, Object> getMediaExtraInfo() {
        // Converts the SDK's raw extra-info map through UIUtils.transferExtraInfo into the map
        // form the group layer uses.
        return UIUtils.transferExtraInfo(feedAd.getMediaExtraInfo());
    }

    @Override
    public String getIconUrl() {
        return feedAd.getIcon().getImageUrl();
    }

    @Override
    public List<ImageInfo> getImageInfoList() {
        // Builds one ImageInfo per TTImage, in the SDK's order, copying URL, width and height; an
        // empty SDK list gives an empty result.
        List<ImageInfo> res = new ArrayList<>();
        for (TTImage ttImage : feedAd.getImageList()) {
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
        return feedAd.getTitle();
    }

    @Override
    public String getDescription() {
        return feedAd.getDescription();
    }

    @Override
    public String getApkSize() {
        // Returns the same byte count as getApkSizeBytes as plain decimal text, so 1048576 becomes
        // "1048576", not a formatted size.
        return String.valueOf(feedAd.getAppSize());
    }

    @Override
    public long getApkSizeBytes() {
        return feedAd.getAppSize();
    }

    @Override
    public int getInteractionType() {
        // Only SDK interaction type 4 maps to 1; every other SDK value, including unrecognised
        // ones, maps to 0.
        if (feedAd.getInteractionType() == 4) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getImageMode() {
        int imageMode = feedAd.getImageMode();
        // SDK image modes 5 and 15 both map to 2, and every other mode maps to 1.
        if (imageMode == 5 || imageMode == 15) {
            return 2;
        }
        return 1;
    }

    @Override
    public float getScore() {
        return feedAd.getAppScore();
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        // The compliance info is read once here and captured by the anonymous object, so later
        // getter calls see this snapshot; a null info or a null field yields "" instead of null.
        final com.bytedance.sdk.openadsdk.ComplianceInfo info = feedAd.getComplianceInfo();
        return new ComplianceInfo() {
            @Override
            public String getAppName() {
                return info != null && info.getAppName() != null ? info.getAppName() : "";
            }

            @Override
            public String getAppVersion() {
                return info != null && info.getAppVersion() != null ? info.getAppVersion() : "";
            }

            @Override
            public String getDeveloperName() {
                return info != null && info.getDeveloperName() != null ? info.getDeveloperName() : "";
            }

            @Override
            public String getPrivacyUrl() {
                return info != null && info.getPrivacyUrl() != null ? info.getPrivacyUrl() : "";
            }

            @Override
            public String getFunctionDescUrl() {
                return info != null && info.getFunctionDescUrl() != null ? info.getFunctionDescUrl() : "";
            }

            @Override
            public String getPermissionUrl() {
                return info != null && info.getPermissionUrl() != null ? info.getPermissionUrl() : "";
            }

            @Override
            public String getAdLogIconUrl() {
                // Always empty, because no log icon URL is taken from the SDK.
                return "";
            }
        };
    }

    @Override
    public void registerViewForInteraction(Activity activity, DirichletAdNativeContainer container,
                                           List<View> clickViews, List<View> creativeViews,
                                           DirichletNativeFeedAd.AdInteractionListener listener) {
        // The base registration runs before any SDK wiring below.
        super.registerViewForInteraction(activity, container, clickViews, creativeViews, listener);

        // Each call hands initContainer a fresh FrameLayout.
        FrameLayout newContainer = new FrameLayout(activity);
        container.initContainer(newContainer);

        // Gives the SDK the Activity it uses when the ad starts an app download.
        feedAd.setActivityForDownloadApp(activity);
        // The logo bitmap is stretched with FIT_XY to fill a frame sized by getLogoLayoutParams,
        // which is then added to the container.
        FrameLayout logoContainer = new FrameLayout(activity);
        ImageView imageView = new ImageView(activity);
        imageView.setImageBitmap(feedAd.getAdLogo());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        logoContainer.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(logoContainer, getLogoLayoutParams(activity));

        // In double-window space config, creativeViews goes in the first list slot after
        // clickViews and the next slot gets an empty list; otherwise the two are swapped. The
        // other view arguments are null.
        feedAd.registerViewForInteraction(container, null, clickViews, getConfig().getSpaceConfig().isDoubleWindow() ? creativeViews : Collections.emptyList(), getConfig().getSpaceConfig().isDoubleWindow() ? Collections.emptyList() : creativeViews, null, new TTNativeAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTNativeAd ad) {
                // Clicks are re-sourced to this wrapper, and the third listener argument is always
                // null.
                getListener().onClick(TapCSJNativeFeedInnerAd.this, view, null);
            }

            @Override
            public void onAdCreativeClick(View view, TTNativeAd ad) {
                getListener().onCreativeClick(TapCSJNativeFeedInnerAd.this, view, null);
            }

            @Override
            public void onAdShow(TTNativeAd ad) {
                // The show event reports the Dirichlet container rather than any SDK view.
                getListener().onShow(TapCSJNativeFeedInnerAd.this, container);
            }
        });
        // Each wrapper owns one downloadListener, so its one-shot flags apply per ad.
        feedAd.setDownloadListener(downloadListener);

        feedAd.setVideoAdListener(new TTFeedAd.VideoAdListener() {
            // Holds the last total duration seen by onProgressUpdate, which onVideoAdComplete
            // reports; it stays 0 if no progress update arrived first.
            long duration;

            @Override
            public void onVideoLoad(TTFeedAd ad) {
                getListener().onVideoPrepared(TapCSJNativeFeedInnerAd.this);
            }

            @Override
            public void onVideoError(int errorCode, int extraCode) {
                getListener().onVideoError(TapCSJNativeFeedInnerAd.this, errorCode, String.valueOf(extraCode));
            }

            @Override
            public void onVideoAdStartPlay(TTFeedAd ad) {
                getListener().onVideoStart(TapCSJNativeFeedInnerAd.this);
            }

            @Override
            public void onVideoAdPaused(TTFeedAd ad) {
                getListener().onVideoPause(TapCSJNativeFeedInnerAd.this);
            }

            @Override
            public void onVideoAdContinuePlay(TTFeedAd ad) {

            }

            @Override
            public void onProgressUpdate(long current, long duration) {
                this.duration = duration;
            }

            @Override
            public void onVideoAdComplete(TTFeedAd ad) {
                getListener().onVideoComplete(TapCSJNativeFeedInnerAd.this, duration);
            }
        });
    }

    @Override
    protected View getInternalAdView() {
        // Every call also passes the returned view to the listener through codebitGetView.
        View view = feedAd.getAdView();
        getListener().codebitGetView(this, view);
        return view;
    }

    final TTAppDownloadListener downloadListener = new TTAppDownloadListener() {
        // isDownloading makes onDownloadStart fire on the first active tick, and again after a
        // pause or failure clears it; hasFinished and hasInstalled let complete and installed fire
        // at most once.
        final AtomicBoolean isDownloading = new AtomicBoolean(false);
        final AtomicBoolean hasFinished = new AtomicBoolean(false);
        final AtomicBoolean hasInstalled = new AtomicBoolean(false);

        @Override
        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
            // Progress is reported only once the SDK knows a positive total. For example,
            // totalBytes 0 on the first tick skips progress, but the start event below still
            // fires.
            if (totalBytes > 0) {
                getListener().onDownloadProgress(TapCSJNativeFeedInnerAd.this, feedAd.getAppSize(), totalBytes, currBytes, appName, fileName);
            }

            if (isDownloading.compareAndSet(false, true)) {
                getListener().onDownloadStart(TapCSJNativeFeedInnerAd.this, feedAd.getAppSize(), appName, fileName);
            }
        }

        @Override
        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
            isDownloading.set(false);
            getListener().onDownloadPause(TapCSJNativeFeedInnerAd.this, feedAd.getAppSize(), totalBytes, currBytes, appName, fileName);
        }

        @Override
        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
            isDownloading.set(false);
            // The error is reported with code -1 and an empty message, since this SDK callback
            // carries neither.
            getListener().onDownloadError(TapCSJNativeFeedInnerAd.this, feedAd.getAppSize(), totalBytes, currBytes, appName, fileName, -1, "");
        }

        @Override
        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
            if (hasFinished.compareAndSet(false, true)) {
                getListener().onDownloadComplete(TapCSJNativeFeedInnerAd.this, feedAd.getAppSize(), totalBytes, appName, fileName);
            }
        }

        @Override
        public void onInstalled(String fileName, String appName) {
            if (hasInstalled.compareAndSet(false, true)) {
                getListener().onInstalled(TapCSJNativeFeedInnerAd.this, feedAd.getAppSize(), appName, fileName);
            }
        }

        @Override
        public void onIdle() {
        }
    };

    @Override
    public void destroy() {
        super.destroy();
        // Base cleanup runs before the SDK ad is destroyed.
        feedAd.destroy();
    }

    @Override
    public boolean isValid() {
        // Always true; validity does not depend on the state of the wrapped ad.
        return true;
    }

    @Override
    protected long getAAA() {
        // Returns whatever Utils.getCSJPrice derives from the wrapped ad.
        return Utils.getCSJPrice(feedAd);
    }

    @Override
    public void innerWin(long secondPrice, long winPrice, String followBidder) {
        // The SDK win call receives secondPrice, widened to double.
        feedAd.win((double) secondPrice);
    }

    @Override
    public void innerLoss(long winPrice, String lossReason, String winBidder) {
        // The SDK loss call receives winPrice as a double, the fixed code "102" and winBidder.
        feedAd.loss((double) winPrice, "102", winBidder);
    }
}
