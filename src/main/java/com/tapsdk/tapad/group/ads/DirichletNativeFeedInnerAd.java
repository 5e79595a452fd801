/*
 * Base of one network's self-rendered feed ad: the network's subclass supplies the content getters
 * and the media view, while this class keeps the app's logo placement, dialog choice and download
 * confirm listener. The constructor installs a NativeFeedAdListener, and
 * registerViewForInteraction and the set*Listener methods store the app's listeners on it. Every
 * network event then passes through that listener, which runs the base DirichletAdListener
 * handling first and then posts the event to the matching app listener on the main thread. Only
 * the download confirm and cancel answers skip the post and go straight to the ad's confirm
 * listener.
 */
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.ads.entities.ComplianceInfo;
import com.tapsdk.tapad.group.ads.entities.ImageInfo;
import com.tapsdk.tapad.group.utils.UIUtils;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;

import java.util.List;

/**
 * Self-rendered feed ad as seen by one network. The app draws the title, images and button from
 * the getters and registers its views; the network then counts impressions and clicks on them.
 */
public abstract class DirichletNativeFeedInnerAd extends DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> {

    /**
     * App-chosen logo placement; while it is null, getLogoLayoutParams builds the default.
     */
    private FrameLayout.LayoutParams logoLayoutParams;
    private boolean isSelfDoubleWindow;
    /**
     * Volatile so that a listener set on one thread is visible to the network callbacks that read
     * it through getDownloadConfirmListener, which may run on another.
     */
    private volatile DirichletDownloadConfirmListener downloadConfirmListener;

    /**
     * Each ad gets its own NativeFeedAdListener; the casts in the setters below depend on
     * getListener returning this listener.
     */
    public DirichletNativeFeedInnerAd() {
        super(new NativeFeedAdListener());
    }

    /**
     * Keeps the app's listener; the network's subclass then binds the views.
     */
    public void registerViewForInteraction(Activity activity, DirichletAdNativeContainer container, List<View> clickViews,
                                           List<View> creativeViews, DirichletNativeFeedAd.AdInteractionListener listener) {
        ((NativeFeedAdListener) getListener()).interactionListener = listener;
        // Runs only after the listener is stored, so events raised from here on reach the app.
        // This is the only place interactionListener is set, so show and click events are not
        // forwarded until it has been called.
        recordId();
        getListener().spaceShow(this, activity);
    }

    /**
     * May return null, and getAdView passes that null on unchanged.
     */
    protected abstract View getInternalAdView();

    /** The network's media view (video or image), or null for a plain image ad. */
    public View getAdView() {
        View view = getInternalAdView();
        // Reports the view to the listener's spaceGetView even when it is null, and before the app
        // receives it.
        getListener().spaceGetView(this, view);
        return view;
    }

    /** Where the network's logo goes in the container: the app's choice, else bottom right. */
    public FrameLayout.LayoutParams getLogoLayoutParams(Activity activity) {
        // The app's own object is returned as is, the same instance on every call.
        if (logoLayoutParams != null) {
            return logoLayoutParams;
        }
        // The default is 32 by 12 dp, converted for the activity's density. A new object is built
        // on every call, so changes the caller makes to it are not kept; use setLogoLayoutParams
        // to keep a placement.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(UIUtils.dp2px(activity, 32), UIUtils.dp2px(activity, 12));
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        return params;
    }

    public void setLogoLayoutParams(FrameLayout.LayoutParams logoLayoutParams) {
        this.logoLayoutParams = logoLayoutParams;
    }

    /** True when the app shows its own download confirm dialog. */
    public boolean isSelfDoubleWindow() {
        return isSelfDoubleWindow;
    }

    public void setIsSelfDoubleWindow(boolean isSelfDoubleWindow) {
        this.isSelfDoubleWindow = isSelfDoubleWindow;
    }

    public DirichletDownloadConfirmListener getDownloadConfirmListener() {
        return downloadConfirmListener;
    }

    /**
     * Read by onDownloadConfirm and onDownloadCancel below; null means the answer is not passed
     * on.
     */
    public void setDownloadConfirmListener(DirichletDownloadConfirmListener listener) {
        this.downloadConfirmListener = listener;
    }

    public void pauseDownload() {
    }

    public void resumeDownload() {
    }

    /**
     * Replaces any earlier download listener; null stops forwarding of download events.
     */
    public void setDownloadListener(DirichletAppDownloadListener listener) {
        ((NativeFeedAdListener) getListener()).downloadListener = listener;
    }

    public void setVideoAdListener(DirichletNativeFeedAd.VideoAdListener listener) {
        ((NativeFeedAdListener) getListener()).videoAdListener = listener;
    }

    @Override
    public AdType getAdType() {
        return AdType.NativeFeedAd;
    }

    public abstract String getTitle();

    public abstract String getDescription();

    public abstract String getIconUrl();

    public abstract List<ImageInfo> getImageInfoList();

    public abstract int getImageMode();

    public abstract int getInteractionType();

    public abstract float getScore();

    @Deprecated
    public abstract String getApkSize();

    public abstract long getApkSizeBytes();

    public abstract ComplianceInfo getComplianceInfo();

    /**
     * After the base handling, forwards shows, clicks, video and download events to the app's
     * listeners on the main thread, and the app's answer to a download dialog to the network.
     */
    public static final class NativeFeedAdListener extends DirichletAdListener<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> {
        /**
         * All app-facing events are posted through this main-looper Handler, so app listeners run
         * on the main thread whatever thread the network reports on.
         */
        public final Handler mainHandler = new Handler(Looper.getMainLooper());
        /**
         * These three fields are filled by the ad's setters; a null field means that kind of event
         * is dropped after the base handling.
         */
        public DirichletNativeFeedAd.AdInteractionListener interactionListener;
        public DirichletNativeFeedAd.VideoAdListener videoAdListener;
        public DirichletAppDownloadListener downloadListener;

        @Override
        public void onShow(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad, View view) {
            // The base handling runs first, so the SDK's own processing is done before the app
            // hears of the show.
            super.onShow(ad, view);
            // Copied to a local so a listener that is replaced or cleared after the null check
            // cannot be null inside the posted lambda.
            final DirichletNativeFeedAd.AdInteractionListener l = interactionListener;
            if (l != null) {
                // outerAd.get() is evaluated when the message runs on the main thread, not at post
                // time.
                mainHandler.post(() -> l.onAdShow(ad.outerAd.get()));
            }
        }

        @Override
        public void onClick(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad, View view, MotionEvent event) {
            super.onClick(ad, view, event);
            final DirichletNativeFeedAd.AdInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(() -> l.onAdClick(view, ad.outerAd.get()));
            }
        }

        /**
         * Creative clicks reach the app as ordinary onAdClick calls, the same as onClick, so the
         * app cannot tell the two apart.
         */
        @Override
        public void onCreativeClick(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad, View view, MotionEvent event) {
            super.onCreativeClick(ad, view, event);
            final DirichletNativeFeedAd.AdInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(() -> l.onAdClick(view, ad.outerAd.get()));
            }
        }

        @Override
        public void onDownloadWindowConfirm(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad) {
            super.onDownloadWindowConfirm(ad);
            final DirichletNativeFeedAd.AdInteractionListener l = interactionListener;
            if (l != null) {
                mainHandler.post(() -> l.onDownloadWindowConfirm(ad.outerAd.get()));
            }
        }

        @Override
        public void onDownloadConfirm(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad) {
            super.onDownloadConfirm(ad);
            // Not posted: the app's answer handler runs on the caller's thread. The listener comes
            // from the ad itself, not from this listener's fields.
            DirichletDownloadConfirmListener l = ((DirichletNativeFeedInnerAd) ad).getDownloadConfirmListener();
            if (l != null) {
                l.onDownloadConfirm();
            }
        }

        @Override
        public void onDownloadCancel(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad) {
            super.onDownloadCancel(ad);
            DirichletDownloadConfirmListener l = ((DirichletNativeFeedInnerAd) ad).getDownloadConfirmListener();
            if (l != null) {
                l.onDownloadCancel();
            }
        }

        @Override
        public void onVideoPrepared(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad) {
            super.onVideoPrepared(ad);
            final DirichletNativeFeedAd.VideoAdListener l = videoAdListener;
            if (l != null) {
                mainHandler.post(() -> l.onVideoPrepared(ad.outerAd.get()));
            }
        }

        @Override
        public void onVideoStart(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad) {
            super.onVideoStart(ad);
            final DirichletNativeFeedAd.VideoAdListener l = videoAdListener;
            if (l != null) {
                mainHandler.post(() -> l.onVideoStart(ad.outerAd.get()));
            }
        }

        @Override
        public void onVideoPause(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad) {
            super.onVideoPause(ad);
            final DirichletNativeFeedAd.VideoAdListener l = videoAdListener;
            if (l != null) {
                mainHandler.post(() -> l.onVideoPause(ad.outerAd.get()));
            }
        }

        @Override
        public void onVideoError(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad, int code, String msg) {
            super.onVideoError(ad, code, msg);
            final DirichletNativeFeedAd.VideoAdListener l = videoAdListener;
            if (l != null) {
                mainHandler.post(() -> l.onVideoError(ad.outerAd.get(), code, msg));
            }
        }

        /**
         * Byte-count form. apkSize goes only to the base handling; the app receives totalBytes and
         * currBytes.
         */
        @Override
        public void onDownloadProgress(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad, long apkSize, long totalBytes,
                                       long currBytes, String appName, String fileName) {
            super.onDownloadProgress(ad, apkSize, totalBytes, currBytes, appName, fileName);
            final DirichletAppDownloadListener l = downloadListener;
            if (l != null) {
                mainHandler.post(() -> l.onDownloadActive(totalBytes, currBytes, fileName, appName));
            }
        }

        /**
         * Percent form. The current byte count is derived as totalBytes * progress / 100 in long
         * arithmetic, which truncates; for example, 999 bytes at 33 percent gives 32967 / 100 =
         * 329. This form has no file name, so an empty string is passed.
         */
        @Override
        public void onDownloadProgress(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad, long apkSize, long totalBytes,
                                       int progress, String appName) {
            super.onDownloadProgress(ad, apkSize, totalBytes, progress, appName);
            final DirichletAppDownloadListener l = downloadListener;
            if (l != null) {
                mainHandler.post(() -> l.onDownloadActive(totalBytes, totalBytes * progress / 100, "", appName));
            }
        }

        @Override
        public void onDownloadPause(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad, long apkSize, long totalBytes,
                                    long currBytes, String appName, String fileName) {
            super.onDownloadPause(ad, apkSize, totalBytes, currBytes, appName, fileName);
            final DirichletAppDownloadListener l = downloadListener;
            if (l != null) {
                mainHandler.post(() -> l.onDownloadPaused(totalBytes, currBytes, fileName, appName));
            }
        }

        @Override
        public void onDownloadError(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad, long apkSize, long totalBytes,
                                    long currBytes, String appName, String fileName, int code, String msg) {
            super.onDownloadError(ad, apkSize, totalBytes, currBytes, appName, fileName, code, msg);
            final DirichletAppDownloadListener l = downloadListener;
            if (l != null) {
                // The error code and message go only to the base handling; the app listener
                // receives the byte counts and names.
                mainHandler.post(() -> l.onDownloadFailed(totalBytes, currBytes, fileName, appName));
            }
        }

        @Override
        public void onDownloadComplete(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad, long apkSize, long totalBytes,
                                       String appName, String fileName) {
            super.onDownloadComplete(ad, apkSize, totalBytes, appName, fileName);
            final DirichletAppDownloadListener l = downloadListener;
            if (l != null) {
                mainHandler.post(() -> l.onDownloadFinished(totalBytes, fileName, appName));
            }
        }

        /**
         * Only the file and app names reach the app; apkSize goes to the base handling alone.
         */
        @Override
        public void onInstalled(DirichletAd<DirichletNativeFeedInnerAd, DirichletNativeFeedAd> ad, long apkSize, String appName, String fileName) {
            super.onInstalled(ad, apkSize, appName, fileName);
            final DirichletAppDownloadListener l = downloadListener;
            if (l != null) {
                mainHandler.post(() -> l.onInstalled(fileName, appName));
            }
        }
    }
}
