/*
 * Implements one native feed ad: it binds the ad's data to host views, handles clicks, runs the
 * app download flow, drives an optional video view, and renders ready-made layouts. The host calls
 * registerViewForInteraction with a container and view lists, which sets the click listeners, the
 * exposure tracking and the overlay; dispose or detachContainer undoes that registration. Click
 * paths report the click first and then either open a link, open the installed app, show a confirm
 * dialog, or send a download action to the AdConfig held in downloadManager. Video calls look up
 * the FeedAdVideoView stored in videoViews under the current container, so they do nothing until
 * getAdView has created one.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.TapFeedAdView;
import com.tapsdk.tapad.feed.VideoOption;
import com.tapsdk.tapad.internal.feed.views.FeedAdVideoView;
import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;
import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.model.entities.ImageInfo;
import com.tapsdk.tapad.model.entities.TapAdResp;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FeedAdImpl implements TapFeedAd {

    /**
     * Resource id used as the view tag key; wrapInOverlayContainer stores a marker string under it
     * so a view already wrapped is recognised and not wrapped twice.
     */
    public static final int WRAPPER_TAG_KEY = R.id.tapad_overlay_wrapper_tag;
    /**
     * Read once per instance: preloading is on only when the remote switch is exactly 1, and the
     * default of 0 leaves it off.
     */
    public final boolean preloadEnabled = (Integer) RemoteConfig.get("tapfeedad_preload_support_switch", Integer.class, 0) == 1;
    public final AdInfo adInfo;
    public final DownloadWindowListener downloadWindowListener;
    /**
     * Not final: registerViewForInteraction replaces it once when preloading is on, after closing
     * the old one with an AdCloseEvent.
     */
    public AdConfig downloadManager;
    /**
     * Replaced on each registration by the owner activity or the parent view's context; dispose
     * swaps in an empty reference, so getAdView then returns null.
     */
    public WeakReference<Context> contextRef;
    public final VolumeState volumeState;
    public ViewTrackerRegistry<TapFeedAd> viewTracker;
    /**
     * One video view per registered container; every video method looks it up by the current
     * container, and detachContainer and dispose remove and release it.
     */
    public final Map<ViewGroup, FeedAdVideoView> videoViews;
    public View.OnAttachStateChangeListener attachStateListener;
    public final WinLossNotifier winLossNotifier;
    /**
     * Shared empty list returned by getImageInfoList when the ad has no material info, so callers
     * never receive null from that path.
     */
    public final ArrayList<ImageInfo> emptyImageList = new ArrayList<>();
    /**
     * Guards the one-time rebuild of downloadManager and viewTracker when preloading is on;
     * compareAndSet lets only the first registration through.
     */
    public final AtomicBoolean preloadStarted = new AtomicBoolean(false);
    public final ExposureThrottle exposureThrottle = new ExposureThrottle();
    /**
     * Parent view from the latest registration; null before registration and after detachContainer
     * or dispose clears it.
     */
    public ViewGroup container;
    public ExposureHandler exposureHandler = null;
    /**
     * Set on the first valid-view callback and never cleared in this class, so onAdValidView fires
     * at most once per instance.
     */
    public boolean validViewReported = false;
    public FloatingDialog overlayDialog = null;
    public final OverlayRegistry overlayRegistry;
    public FeedAdImpl(
            AdInfo adInfo,
            WeakReference<Context> contextRef,
            ViewTrackerRegistry<TapFeedAd> viewTracker,
            WeakHashMap<ViewGroup, FeedAdVideoView> videoViews,
            VolumeState volumeState,
            DownloadWindowListener downloadWindowListener,
            WinLossNotifier winLossNotifier,
            OverlayRegistry overlayRegistry) {
        this.adInfo = adInfo;
        this.contextRef = contextRef;
        this.volumeState = volumeState;
        this.viewTracker = viewTracker;
        this.videoViews = videoViews;
        this.downloadWindowListener = downloadWindowListener;
        this.winLossNotifier = winLossNotifier;
        this.overlayRegistry = overlayRegistry;
        // The AdConfig is built with whatever the weak reference holds right now, possibly null;
        // registerViewForInteraction later sets a fresh context on it.
        this.downloadManager = new AdConfig(contextRef.get(), createDownloadListener(), adInfo, AdFormat.NativeFeedAd);
        adInfo.getDefaultOpenWebMode();
    }
    /**
     * Each page opener looks for an Activity in the clicked view's context first and falls back to
     * the stored context, then opens the URL only when adInfo and appInfo exist; otherwise the
     * click does nothing.
     */
    private void openPrivacyPage(View v) {
        Activity activity = ActivityUtils.findActivity(v.getContext());
        if (activity == null) {
            activity = ActivityUtils.findActivity(this.contextRef.get());
        }

        if (activity != null && this.adInfo != null && this.adInfo.appInfo != null) {
            AdClickHandler.openUrl(activity, this.adInfo.appInfo.privacyUrl, this.adInfo);
        }

    }

    /**
     * Same lookup as openPrivacyPage, opening the permission URL.
     */
    private void openPermissionPage(View v) {
        Activity activity = ActivityUtils.findActivity(v.getContext());
        if (activity == null) {
            activity = ActivityUtils.findActivity(this.contextRef.get());
        }

        if (activity != null && this.adInfo != null && this.adInfo.appInfo != null) {
            AdClickHandler.openUrl(activity, this.adInfo.appInfo.permissionUrl, this.adInfo);
        }

    }

    /**
     * Same lookup as openPrivacyPage, opening the function description URL.
     */
    private void openFunctionDescPage(View v) {
        Activity activity = ActivityUtils.findActivity(v.getContext());
        if (activity == null) {
            activity = ActivityUtils.findActivity(this.contextRef.get());
        }

        if (activity != null && this.adInfo != null && this.adInfo.appInfo != null) {
            AdClickHandler.openUrl(activity, this.adInfo.appInfo.functionDescUrl, this.adInfo);
        }

    }

    /**
     * Opens the same permission URL as openPermissionPage; it is the listener that registration
     * sets last on permission views.
     */
    private void openPermissionPageFromButton(View v) {
        Activity activity = ActivityUtils.findActivity(v.getContext());
        if (activity == null) {
            activity = ActivityUtils.findActivity(this.contextRef.get());
        }

        if (activity != null && this.adInfo != null && this.adInfo.appInfo != null) {
            AdClickHandler.openUrl(activity, this.adInfo.appInfo.permissionUrl, this.adInfo);
        }

    }
    public DownloadListenerAdapter createDownloadListener() {
        // The adapter holds this instance so download progress events from the AdConfig can reach
        // the listeners stored on it.
        return new DownloadListenerAdapter(this);
    }
    public TapAppDownloadListener downloadListener;
    public TapAppDownloadListener installedListener;
    /**
     * Replays the current download state to a newly set listener, so a host attaching late still
     * sees where the download stands.
     */
    @Override
    public void setDownloadListener(TapAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        // A null listener or manager only clears or keeps the field; nothing is replayed.
        if (downloadListener == null || downloadManager == null) return;
        int state = downloadManager.getState();
        if (downloadManager.isInstalled()) {
            // Already installed
            if (this.downloadListener != null && this.downloadListener != installedListener) {
                installedListener = this.downloadListener;
                this.downloadListener.onInstalled();
            }
        } else if (IntArrayHelper.matches(state, 1)) {
            this.downloadListener.onIdle();
        } else if (IntArrayHelper.matches(state, 5)) {
            this.downloadListener.onDownloadError();
        } else if (IntArrayHelper.matches(state, 2)) {
            this.downloadListener.onDownloadStart();
            int progress = downloadManager.getProgress();
            this.downloadListener.onUpdateDownloadProgress(progress);
        } else if (IntArrayHelper.matches(state, 3)) {
            int progress = downloadManager.getProgress();
            this.downloadListener.onUpdateDownloadProgress(progress);
            this.downloadListener.onDownloadPause();
        } else if (IntArrayHelper.matches(state, 4)) {
            this.downloadListener.onDownloadComplete();
        }
    }
    /**
     * Mutes only when the host controls playback (getInUserController) and the shared state is 1;
     * the new value is persisted under settings_volume_state so later video views start muted.
     */
    @Override
    public void closeVideoVolume() {
        FeedAdVideoView videoView = videoViews.get(container);
        if (videoView == null) return;
        if (!videoView.getInUserController()) return;
        VolumeState state = videoView.volumeState;
        if (state.value == 1) {
            state.value = 0;
            SettingsStore.getInstance().put("settings_volume_state", String.valueOf(state.value), 2);
            // The view's volumeValue is synced before the listener runs, so a listener reading the
            // view sees the new value.
            videoView.volumeValue = videoView.volumeState.value;
            TapFeedAd.VideoAdListener listener = videoView.videoAdListener;
            if (listener != null) {
                FeedAdImpl adImpl = videoView.feedAd;
                if (adImpl != null) {
                    listener.onVideoVolumeClose(adImpl);
                }
            }
            // The player is touched only while playing; any exception from it is ignored so the
            // mute and its persisted value stay in effect.
            try {
                TrackedVideoPlayer player = videoView.player;
                if (player != null && player.isPlaying()) {
                    videoView.applyVolume();
                    videoView.updateVolumeIcon();
                }
            } catch (Exception ignore) {
            }
        }
    }
    /**
     * Tears down all state tied to this ad; the instance can still be registered again, since
     * registration rebuilds listeners, trackers and the container.
     */
    @Override
    public void dispose() {
        ViewGroup container = this.container;
        // Runs first while this.container still equals the local copy, so detachContainer takes
        // its full path and clears listeners, exposure handler and overlay.
        detachContainer(container);
        if (viewTracker != null) {
            try {
                FeedAdVideoView video = videoViews.get(container);
                if (video != null) {
                    video.destroy();
                }
            } catch (Throwable ignore) {
            }
            // The local container is used because detachContainer has already set the field to
            // null.
            if (container != null) {
                viewTracker.entries.remove(container);
            }
            ViewTrackerRegistry<TapFeedAd> tracker = viewTracker;
            // The tracker is stopped and cleared only once no other entries remain. The
            // tracker may have come from obtainViewTracker for an activity.
            if (tracker.entries.isEmpty()) {
                tracker.stopCheck();
                tracker.handler.removeCallbacksAndMessages(null);
                tracker.entries.clear();
            }
        }
        // Repeats the exposure, callback, overlay and throttle cleanup here so it also happens
        // when no container was registered and detachContainer returned early.
        ExposureHandler handler = this.exposureHandler;
        if (handler != null) {
            handler.stop();
            handler.trackers.clear();
        }
        if (adInfo != null && adInfo.tapADTrackerObject != null) {
            adInfo.tapADTrackerObject.validViewCallback = null;
        }
        overlayRegistry.unregister(this);
        if (overlayDialog != null) {
            overlayDialog.dismiss();
            overlayDialog = null;
        }
        if (adInfo != null) adInfo.setOverlayShown(false);
        // Resetting lastTime lets the next showOverlay pass the throttle instead of being refused
        // by an earlier timestamp.
        exposureThrottle.lastTime = 0L;
        try {
            FeedAdVideoView video = videoViews.remove(container);
            if (video != null) {
                video.stopPlay();
                TrackedVideoPlayer player = video.player;
                if (player != null) {
                    player.release();
                    video.player = null;
                    video.playerCallback = null;
                }
                ViewParent parent = video.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(video);
                }
            }
        } catch (Throwable ignore) {
        }
        // An AdCloseEvent lets the download manager release its own resources; failures are
        // ignored so the rest of dispose still runs.
        try {
            if (downloadManager != null) {
                downloadManager.dispatch(new AdCloseEvent());
            }
        } catch (Throwable ignore) {
        }
        // All listeners and handles are dropped so the host's objects are no longer reachable from
        // this ad.
        interactionListener = null;
        downloadListener = null;
        installedListener = null;
        videoAdListener = null;
        exposureHandler = null;
        viewTracker = null;
        attachStateListener = null;
        this.container = null;
        contextRef = new WeakReference<>(null);
    }
    /**
     * Without a context there is nothing to build, so null is returned; without a registered
     * container a blank View is returned instead of a video view.
     */
    @Override
    public View getAdView() {
        if (contextRef.get() == null) {
            return null;
        }
        if (container == null) {
            return new View(contextRef.get());
        }
        // The video view is created lazily, once per container, and gets the current listener,
        // shared volume state, video option and exposure handler before being stored.
        FeedAdVideoView video = videoViews.get(container);
        if (video == null) {
            Activity activity = ActivityUtils.findActivity(contextRef.get());
            video = new FeedAdVideoView(activity, null);
            video.setVideoAdListener(videoAdListener);
            video.volumeState = volumeState;
            video.setVideoOption(videoOption);
            videoViews.put(container, video);
            video.setExposureHandler(exposureHandler);
            // Image mode 2 is the case where the overlay is attached to the video view; other
            // modes get their overlay from the first click view during registration.
            if (getImageMode() == 2) {
                bindVideoOverlay(activity, video);
            }
        }
        // bindAd runs on every call, including for a cached view, so the view always reflects this
        // ad.
        video.bindAd(this);
        return video;
    }
    public VideoOption videoOption = new VideoOption.Builder().build();

    /**
     * A null option keeps the previous one but still pushes it to the current video view;
     * videoOptionSet records that the host supplied an option.
     */
    @Override
    public void setVideoOption(VideoOption option) {
        if (option != null) {
            videoOption = option;
            videoOptionSet = true;
        }
        FeedAdVideoView video = videoViews.get(container);
        if (video != null) {
            video.setVideoOption(videoOption);
        }
    }
    public boolean videoOptionSet = false;

    /**
     * Used as the ExposureHandler callback: it reports an exposure to AdSdkCore on every call, but
     * tells the listener only on the first call.
     */
    private void reportValidView(AdInteractionListener listener) {
        // Report the valid view event
        if (adInfo.trackBackData != null) {
            try {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("visibility_pixels", 0);
                AdSdkCore.getInstance().reportExposure(adInfo.trackBackData.requestId, adInfo.trackId,
                        100, 1000L, extras);
            } catch (Exception ignore) {
            }
        }
        // Shares validViewReported with notifyValidView, so whichever path fires first is the only
        // one that reaches onAdValidView.
        if (listener != null && !validViewReported) {
            validViewReported = true;
            listener.onAdValidView(FeedAdImpl.this);
        }
    }
    /**
     * Click handler for the host's click views; isSelfDoubleWindow was fixed when the views were
     * registered, not read at click time.
     */
    private void handleViewClick(AdInteractionListener listener,
                                 boolean isSelfDoubleWindow,
                                 View view,
                                 View clickView) {
        // Without view interaction info the click is ignored entirely, with nothing reported.
        if (adInfo == null || adInfo.viewInteractionInfo == null)
            return;
        Activity activity = ActivityUtils.findActivity(clickView.getContext());
        if (activity == null) activity = ActivityUtils.findActivity(this.contextRef.get());
        // A click with no reachable Activity is dropped before any reporting.
        if (activity == null)  return;


        // 调用埋点
        if (adInfo.tapADTrackerObject != null) {
            // Uses 3 as the click code here, while creative and passive clicks use 0.
            adInfo.tapADTrackerObject.reportClick(3);
        } else {
            MonitorUrlReporter.report(MonitorUrlUtils.buildUrls(3, adInfo.clickMonitorUrls), (HashMap) null, adInfo.getClickMonitorHeaderListWrapper());
        }
        if (adInfo.trackBackData != null) {
            try {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("click_area", "custom_view");
                extras.put("click_type", "interaction");
                extras.put("feed_type", "native");
                extras.putAll(TrackBackParams.build(adInfo));
                AdSdkCore.getInstance().reportAdClick(adInfo.trackBackData.requestId, adInfo.trackId, AdFormat.NativeFeedAd, extras);
            } catch (Exception ignore) {
            }
        }


        // When the host handles its own confirm dialog, it is told to confirm and the click is
        // reported to it, but no action or download starts here.
        if (listener != null) {
            if (isSelfDoubleWindow) {
                listener.onDownloadWindowConfirm(this);
                listener.onAdClicked(view, FeedAdImpl.this);
                return;
            }
        }
        // With interaction type 1 and confirm type 1 the built-in floating dialog opens with
        // fromView true, and onAdClicked is not called on this path.
        if (1 == adInfo.viewInteractionInfo.interactionType && 1 == adInfo.viewInteractionInfo.confirmType && !isSelfDoubleWindow) {
            downloadWindowListener.showFloatingDialog(this, true);
            return;
        }
        // Any other case runs the default click action and then notifies the listener.
        AdClickHandler.handleClick(activity, true, adInfo, downloadManager);

        if (listener != null) {
            listener.onAdClicked(view, FeedAdImpl.this);
        }
    }
    /**
     * Shared by creative-view clicks, showOverlay (clickAreaName overlay, clickView null) and so
     * on; activity may be null from showOverlay, in which case nothing is reported or done.
     */
    public void handleCreativeClick(Activity activity, String clickAreaName, AdInteractionListener listener, View clickView) {
        if (activity == null) return;
        if (adInfo == null || adInfo.btnInteractionInfo == null)
            return;

        // 调用埋点
        if (adInfo.tapADTrackerObject != null) {
            adInfo.tapADTrackerObject.reportClick(0);
        } else {
            List<String> clickMonitorUrls = adInfo.clickMonitorUrls;
            ArrayList clickUrls = MonitorUrlUtils.buildUrls(0, clickMonitorUrls);
            List<DynamicHeader> clickMonitorHeaderListWrapper = adInfo.getClickMonitorHeaderListWrapper();
            MonitorUrlReporter.report(clickUrls, (HashMap) null, clickMonitorHeaderListWrapper);
        }

        if (adInfo.trackBackData != null) {
            try {
                HashMap<String, Object> extras = new HashMap<>();
                extras.put("click_area", clickAreaName);
                extras.put("click_type", "interaction");
                extras.put("feed_type", "native");
                extras.putAll(TrackBackParams.build(adInfo));
                // The trackback click report carries the download state name when a manager
                // exists, so the event records what the click acted on.
                if (downloadManager != null) {
                    extras.put("download_state", TaskStateNames.stateName(downloadManager.getState()));
                }
                AdSdkCore.getInstance().reportAdClick(adInfo.trackBackData.requestId, adInfo.trackId, AdFormat.NativeFeedAd, extras);
            } catch (Exception ignore) {
            }
        }

        // Reads the selfDoubleWindow field at click time, so setIsSelfDoubleWindow takes effect
        // for creative clicks even after registration.
        boolean shouldDoubleWindow = selfDoubleWindow &&
                adInfo != null &&
                adInfo.btnInteractionInfo != null &&
                adInfo.btnInteractionInfo.interactionType == 1;
        // The host's confirm path needs both a listener and a self double window; with a null
        // listener the code falls through to the built-in flow below.
        if (listener != null && shouldDoubleWindow) {
            listener.onDownloadWindowConfirm(this);
            listener.onAdClicked(clickView, FeedAdImpl.this);
        } else {

            if (adInfo.btnInteractionInfo.interactionType == 1) {
                // The state is read before tryInstallApp, so the branches below act on the state
                // as it was when the click arrived.
                int state = downloadManager.getState();
                // check install
                if (!tryInstallApp(activity)) {
                    // popup double window
                    if (adInfo.btnInteractionInfo.confirmType == 1 && !shouldDoubleWindow) {
                        if (downloadWindowListener != null) {
                            downloadWindowListener.showFloatingDialog(this, false);
                        }
                    } else {
                        // State 1 or 5 starts a download from material info; 2 sends a cancel; 3
                        // sends a pause; any other state either reuses an existing APK file or
                        // starts a fresh download.
                        if (state == 1 || state == 5) {
                            if (adInfo.materialInfo != null) {
                                downloadManager.dispatch(new AdConfig.MaterialDownloadAction(adInfo));
                            }
                        } else if (state == 2) {
                            downloadManager.dispatch(new AdConfig.CancelDownloadAction());
                        } else if (state == 3) {
                            downloadManager.dispatch(new AdConfig.PauseDownloadAction());
                        } else {
                            File apkFile = ApkDownloadTask.getTargetFile(activity, adInfo);
                            // An APK already on disk skips the download: the listener is told the
                            // download is complete and a BannerEventInfo is dispatched with the ad
                            // instead.
                            if (apkFile.exists()) {
                                if (downloadListener != null) {
                                    downloadListener.onDownloadComplete();
                                }
                                downloadManager.dispatch(new AdConfig.BannerEventInfo(adInfo));
                            } else {
                                downloadManager.dispatch(new AdConfig.StartDownloadAction(adInfo));
                            }
                        }
                    }
                }
            } else {
                AdClickHandler.handleClick(activity, false, adInfo, downloadManager);
            }
            // onAdCreativeClick needs a click view, so clicks from showOverlay, which passes null,
            // never reach this callback.
            if (listener != null && clickView != null) {
                listener.onAdCreativeClick(clickView, FeedAdImpl.this);
            }
        }
    }
    /**
     * Used as the tracker's valid-view callback; unlike reportValidView it sends no exposure
     * report, it only notifies the listener once.
     */
    private void notifyValidView(AdInteractionListener listener) {
        if (listener != null && !validViewReported) {
            validViewReported = true;
            listener.onAdValidView(FeedAdImpl.this);
        }
    }
    /**
     * Each video control below requires the host to have taken control with
     * setVideoPlaySelfController(true); otherwise the call is ignored.
     */
    @Override
    public void startVideoPlay() {
        FeedAdVideoView video = videoViews.get(container);
        if (video == null) return;
        if (!video.getInUserController()) return;
        // Clearing the forbidden flag before startPlay keeps the view from refusing playback that
        // stopVideoPlay blocked.
        video.setFobiddenPlay(false);
        video.startPlay();
    }

    @Override
    public void stopVideoPlay() {
        FeedAdVideoView video = videoViews.get(container);
        if (video == null) return;
        if (!video.getInUserController()) return;
        video.setFobiddenPlay(true);
        video.stopPlay();
    }

    /**
     * Unlike the other video calls this needs no prior control, since it is how control is granted
     * or released.
     */
    @Override
    public void setVideoPlaySelfController(boolean isSelfController) {
        FeedAdVideoView video = videoViews.get(container);
        if (video == null) return;
        video.setInUserController(isSelfController);
    }
    @Override
    public void setVolumeVisible(boolean visible) {
        FeedAdVideoView video = videoViews.get(container);
        if (video == null) return;
        if (!video.getInUserController()) return;
        video.setVolumeVisible(visible);
    }
    /**
     * Mirror of closeVideoVolume: sets the shared state to 1, persists it, syncs the view,
     * notifies onVideoVolumeOpen and updates the player only while playing.
     */
    @Override
    public void openVideoVolume() {
        FeedAdVideoView video = videoViews.get(container);
        if (video == null) return;
        if (!video.getInUserController()) return;
        VolumeState state = video.volumeState;
        if (state.value != 1) {
            state.value = 1;
            SettingsStore.getInstance().put("settings_volume_state", String.valueOf(state.value), 2);
            video.volumeValue = video.volumeState.value;
            TapFeedAd.VideoAdListener listener = video.videoAdListener;
            if (listener != null) {
                FeedAdImpl adImpl = video.feedAd;
                if (adImpl != null) {
                    listener.onVideoVolumeOpen(adImpl);
                }
            }
            try {
                TrackedVideoPlayer player = video.player;
                if (player != null && player.isPlaying()) {
                    video.applyVolume();
                    video.updateVolumeIcon();
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Returns 0 when the ad has no button interaction info.
     */
    @Override
    public int getInteractionType() {
        int rst = 0;
        if (adInfo != null && adInfo.btnInteractionInfo != null) {
            rst = adInfo.btnInteractionInfo.interactionType;
        }
        return rst;
    }

    @Override
    public int getImageMode() {
        return adInfo.materialInfo.imageMode;
    }

    @Override
    public void closeDownloadFloatingDialog() {
        downloadWindowListener.dismissFloatingDialog();
    }

    /**
     * Host-driven confirm of a download, with the same state handling as handleCreativeClick
     * except that state 2 does nothing instead of cancelling.
     */
    @Override
    public void confirmDownload() {
        Context activity = contextRef.get();
        if (activity == null) return;
        // check install
        if (tryInstallApp(activity)) {
            return;
        }
        int state = downloadManager.getState();
        if (state == 1 || state == 5) {
            if (adInfo.materialInfo != null) {
                downloadManager.dispatch(new AdConfig.MaterialDownloadAction(adInfo));
            }
        } else if (state == 2) {
            // no action
        } else if (state == 3) {
            downloadManager.dispatch(new AdConfig.PauseDownloadAction());
        } else {
            File apkFile = ApkDownloadTask.getTargetFile(activity, adInfo);
            if (apkFile.exists()) {
                if (downloadListener != null) {
                    downloadListener.onDownloadComplete();
                }
                downloadManager.dispatch(new AdConfig.BannerEventInfo(adInfo));
            } else {
                downloadManager.dispatch(new AdConfig.StartDownloadAction(adInfo));
            }
        }
    }

    @Override
    public void cancelDownload() {
        downloadManager.dispatch(new AdConfig.CancelDownloadAction());
    }

    /**
     * Returns true only when no download is running (state not 2), the manager reports the app
     * installed, a non-empty package name exists, an Activity is found and AdActionHelper opens
     * the app.
     */
    public boolean tryInstallApp(Context context) {
        // still downloading
        int state = downloadManager.getState();
        if (state == 2) return false;
        if (!downloadManager.isInstalled()) return false;
        // doesn't have install info
        String installFile = null;
        if (adInfo != null && adInfo.appInfo != null) {
            if (adInfo.appInfo.packageName != null && !adInfo.appInfo.packageName.isEmpty()) {
                installFile = adInfo.appInfo.packageName;
            }
        }
        if (installFile == null) return false;
        Activity activity = ActivityUtils.findActivity(context);
        if (activity == null) return false;
        if (!AdActionHelper.openInstalledApp(activity, adInfo)) {
            return false;
        }
        // Only a listener not yet told about installation gets onInstalled, matching the guard in
        // setDownloadListener.
        if (downloadListener != null && downloadListener != installedListener) {
            installedListener = downloadListener;
            downloadListener.onInstalled();
        }
        return true;
    }
    @Override
    public void registerViewForInteraction(Activity owner,
                                           ViewGroup parentView,
                                           List<View> clickViews,
                                           List<View> creativeViews,
                                           List<View> functionDescViews,
                                           List<View> privacyViews,
                                           List<View> permissionViews,
                                           AdInteractionListener listener)
    {
        // 更新当前 Context 的弱引用
        if (owner != null) {
            this.contextRef = new WeakReference<>(owner);
        } else if (parentView != null) {
            this.contextRef = new WeakReference<>(parentView.getContext());
        }
        // 更新下载管理器中的上下文引用并同步广告信息，确保广告数据与当前环境保持一致。
        if (this.downloadManager != null) {
            // The manager gets the new context and the current ad data, and an already installed
            // app is announced right away to a listener that has not heard it.
            if (this.contextRef.get() != null) {
                this.downloadManager.contextRef = new WeakReference<>(this.contextRef.get());
                this.downloadManager.setAdInfo(this.adInfo);

                // 若广告已安装，触发 downloadListener 回调
                if (this.downloadManager.isInstalled()) {
                    if (this.downloadListener != null && this.downloadListener != this.installedListener) {
                        this.installedListener = this.downloadListener;
                        this.downloadListener.onInstalled();
                    }
                }
            }
        }

        // 开启预加载时只重建一次下载管理器与视图追踪
        if (preloadEnabled && preloadStarted.compareAndSet(false, true)) {
            // Close existing download manager if exists
            if (downloadManager != null) {
                downloadManager.dispatch(new AdCloseEvent());
            }

            // Initialize new download manager
            downloadManager = new AdConfig(
                    contextRef.get(),
                    createDownloadListener(),
                    adInfo,
                    AdFormat.NativeFeedAd
            );

            // Obtain the view tracker for this activity
            viewTracker = overlayRegistry.obtainViewTracker(owner);
        }

        // Everything view-related is delegated; this overload only refreshes the context and
        // manager first.
        registerViewForInteraction(parentView, clickViews, creativeViews, functionDescViews,
                privacyViews, permissionViews, listener);
    }
    /**
     * Rebinds this ad to a new container: old registration state is cleared, click listeners set,
     * exposure tracking started and an overlay attached; it can be called again for a different
     * container.
     */
    @Override
    public void registerViewForInteraction(ViewGroup parentView,
                                           List<View> clickViews,
                                           List<View> creativeViews,
                                           List<View> functionDescViews,
                                           List<View> privacyViews,
                                           List<View> permissionViews,
                                           AdInteractionListener listener) {
        // 1. 清除旧的 attachStateListener 和相关监听器
        detachContainer(this.container);

        // 2. 设置交互监听器
        if (listener != null) {
            this.interactionListener = listener;
        }

        // 3. 保存创意视图列表
        this.creativeViews = creativeViews;

        // 4. 判断是否自双开
        boolean selfDoubleWindow = false;
        // Frozen into finalSelfDoubleWindow for the click views; changing the flag later does not
        // affect those views until they are registered again.
        if (this.selfDoubleWindow && this.adInfo != null && this.adInfo.btnInteractionInfo != null && this.adInfo.btnInteractionInfo.interactionType == 1) {
            selfDoubleWindow = true;
        }
        // 5. 点击视图逻辑
        if (clickViews != null) {
            boolean finalSelfDoubleWindow = selfDoubleWindow;
            for (View clickView : clickViews) {
                clickView.setOnClickListener(v -> handleViewClick(listener, finalSelfDoubleWindow, clickView, v));
            }
        }

        // 6. 创意区域点击逻辑
        if (creativeViews != null) {
            for (View creativeView : creativeViews) {
                // The Activity is resolved at click time from the clicked view, falling back to
                // the stored context, so a recreated context is picked up.
                creativeView.setOnClickListener(v -> {
                    Activity activity = ActivityUtils.findActivity(v.getContext());
                    if (activity == null) activity = ActivityUtils.findActivity(contextRef.get());
                    handleCreativeClick(activity, "creative_view", listener, creativeView);
                });
            }
        }

        // 7. 功能描述/权限说明/隐私政策点击逻辑
        if (functionDescViews != null) {
            for (View functionDescView : functionDescViews) {
                functionDescView.setOnClickListener(this::openFunctionDescPage);
            }
        }
        if (permissionViews != null) {
            for (View permissionView : permissionViews) {
                permissionView.setOnClickListener(this::openPermissionPage);
            }
        }
        if (privacyViews != null) {
            for (View privacyView : privacyViews) {
                privacyView.setOnClickListener(this::openPrivacyPage);
            }
        }

        // A view holds one click listener, so this loop replaces the listener set on permission
        // views a few lines above.
        if (permissionViews != null) {
            for (View permissionView : permissionViews) {
                permissionView.setOnClickListener(this::openPermissionPageFromButton);
            }
        }

        // 10. 曝光追踪与视图追踪
        if (viewTracker != null) {
            AdInfo localInfo = this.adInfo;
            int exposureRatio;
            if (localInfo != null && localInfo.tapADTrackerObject != null && localInfo.tapADTrackerObject.exposureTracker != null && localInfo.tapADTrackerObject.exposureTracker.hasCustomRatio) {
                exposureRatio = localInfo.tapADTrackerObject.exposureTracker.exposureRatio;
            } else {
                // Without a custom ratio from the tracker, 30 is used as the exposure ratio of the
                // entry.
                exposureRatio = 30;
            }
            // 创建 ViewTrackerEntry，弱引用 parentView
            ViewTrackerRegistry.ViewTrackerEntry<TapFeedAd> entry = new ViewTrackerRegistry.ViewTrackerEntry<>(this);
            // 先移除旧 parentView，再添加新注册
            viewTracker.entries.remove(parentView);
            entry.viewRef = new WeakReference<>(parentView);
            entry.exposureRatio = exposureRatio;
            viewTracker.entries.put(parentView, entry);
            // Starts or reschedules the tracker's periodic check so the new entry is examined.
            viewTracker.scheduleCheck();
        }
        // 11. 绑定 parentView
        this.container = parentView;
        // 12. attachStateListener
        if (parentView != null) {
            // When the container leaves the window, the whole registration is cleared; the
            // identity check ignores callbacks for a container that is no longer current.
            this.attachStateListener = new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    if (v == container && v instanceof ViewGroup) {
                        detachContainer((ViewGroup) v);
                    }
                }
            };
            parentView.addOnAttachStateChangeListener(attachStateListener);

            // 创建 ExposureHandler
            this.exposureHandler = new ExposureHandler(parentView, () -> reportValidView(listener));

            // 设置曝光追踪逻辑
            if (this.adInfo != null && this.adInfo.tapADTrackerObject != null) {
                ExposureTrackerObject exposureTracker = this.adInfo.tapADTrackerObject.exposureTracker;
                if (exposureTracker != null) {
                    this.exposureHandler.addTracker(exposureTracker);
                    // 设置有效曝光回调
                    this.adInfo.tapADTrackerObject.validViewCallback = () -> notifyValidView(listener);
                    this.adInfo.tapADTrackerObject.exposureTracker.bindView(this.container);

                    // 13. 上报渲染事件
                    if (this.adInfo.trackBackData != null) {
                        try {
                            HashMap<String, Object> extras = new HashMap<>();
                            extras.put("render_type", "feed");
                            AdSdkCore.getInstance().reportAdShown(AdFormat.NativeFeedAd, this.adInfo, extras);
                            extras = new HashMap<>();
                            extras.put("render_type", "feed");
                            extras.put("material_type", "feed_ad");
                            AdSdkCore.getInstance().reportCustomEvent(extras, this.adInfo.trackBackData.requestId, this.adInfo.trackId);
                        } catch (Exception ignore) {

                        }
                    }
                }
            }

            // Create overlay
            if (clickViews != null && !clickViews.isEmpty()) {
                Activity ctxActivity = ActivityUtils.findActivity(contextRef.get());
                if (clickViews != null && !clickViews.isEmpty() && adInfo != null && ctxActivity != null && !ctxActivity.isFinishing()) {

                    // Any overlay from an earlier registration is dismissed so only one is shown
                    // at a time.
                    if (overlayDialog != null) {
                        overlayDialog.dismiss();
                        overlayDialog = null;
                    }
                    try {
                        View overlayEntry = clickViews.get(0);
                        ViewGroup targetContainer = wrapInOverlayContainer(ctxActivity, overlayEntry);
                        if (targetContainer != null) {
                            bindOverlay(ctxActivity, targetContainer);
                        }
                    } catch (Exception ex) {
                        ex.getMessage();
                    }

                }
            } else {
                // With no click views, a video ad (image mode 2) gets its overlay on the video
                // view, but only if getAdView already created one for this container.
                if (getImageMode() == 2) {
                    FeedAdVideoView video = videoViews.get(container);
                    if (video != null) {
                        Activity activity =  ActivityUtils.findActivity(contextRef.get());
                        bindVideoOverlay(activity, video);
                    }
                }
            }
        }
    }
    // Unbinds the container, its video view and, for the current container, all related listeners
    public void detachContainer(ViewGroup container) {
        // The tracker entry and video view are removed for any container passed in; the remaining
        // cleanup runs only for the current container.
        if (container == null) return;
        if (viewTracker != null) {
            viewTracker.entries.remove(container);
        }
        FeedAdVideoView video = videoViews.remove(container);
        if (video != null) {
            // The player is stopped, released and unhooked, and the view removed from its parent;
            // any error is ignored so the listener cleanup below still runs.
            try {
                video.stopPlay();
                TrackedVideoPlayer player = video.player;
                if (player != null) {
                    player.release();
                    video.player = null;
                    video.playerCallback = null;
                }
                ViewParent parent = video.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(video);
                }
            } catch (Throwable t) {
            }
        }
        if (container == this.container) {
            // 移除 attachStateListener
            if (attachStateListener != null) {
                container.removeOnAttachStateChangeListener(attachStateListener);
                attachStateListener = null;
            }

            // 清理 ExposureHandler
            if (exposureHandler != null) {
                exposureHandler.stop();
                exposureHandler.trackers.clear();
                exposureHandler = null;
            }
            // Clear overlay state so it can be rebuilt when the view re-attaches
            if (overlayDialog != null) {
                overlayDialog.dismiss();
                overlayDialog = null;
            }
            // Clearing the shown flag lets bindOverlay build a new overlay on the next
            // registration.
            if (adInfo != null) adInfo.setOverlayShown(false);
            exposureThrottle.lastTime = 0L;

            // 清理有效曝光回调
            if (adInfo != null && adInfo.tapADTrackerObject != null) {
                adInfo.tapADTrackerObject.validViewCallback = null;
            }

            // Unregister from the overlay registry
            overlayRegistry.unregister(this);
            // 清空 this.container 的强引用
            this.container = null;
        }

    }
    /**
     * Must be set before render, which returns without doing anything when no listener is stored.
     */
    @Override
    public void setExpressRenderListener(ExpressRenderListener listener) {
        this.expressRenderListener = listener;
    }
    @Override
    public void render(FeedOption feedOption) {
        render(ActivityUtils.findActivity(contextRef.get()), feedOption);
    }
    /**
     * Inflates the layout named by the ad's express style, binds this ad to it and hands the view
     * to the render listener; a null activity fails with code 101004.
     */
    @Override
    public void render(Activity activity, FeedOption feedOption)  {
        ExpressRenderListener listener = this.expressRenderListener;
        if (listener == null) return;
        if (activity == null) {
            listener.onRenderFail(null, this, 101004, "Context 为空");
            return;
        }
        View adView;
        ArrayList<View> clickViews = new ArrayList<>();
        // Styles with a download button register the button and progress bar as click targets; the
        // others register the image and video views, and mini and float styles hide the volume
        // icon.
        String style = adInfo.getExpressFeedAdStyle();
        switch (style) {
            case "feed_text_image_score":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_text_image_score, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getAdImageView());
                clickViews.add(((TapFeedAdView) adView).getAdVideoView());
                break;
            case "feed_text_image_download_1":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_text_image_download_first, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getBtnInteraction());
                clickViews.add(((TapFeedAdView) adView).getProgressBar());
                break;
            case "feed_text_image_download_2":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_text_image_download_two, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getBtnInteraction());
                clickViews.add(((TapFeedAdView) adView).getProgressBar());
                break;
            case "feed_image_text_default":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_image_text_default, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getAdImageView());
                clickViews.add(((TapFeedAdView) adView).getAdVideoView());
                break;
            case "feed_image_text_score":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_image_text_score, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getAdImageView());
                clickViews.add(((TapFeedAdView) adView).getAdVideoView());
                break;
            case "feed_image_text_download":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_image_text_download, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getBtnInteraction());
                clickViews.add(((TapFeedAdView) adView).getProgressBar());
                break;
            case "feed_mini_image_text_default":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_mini_image_text_default, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getAdImageView());
                clickViews.add(((TapFeedAdView) adView).getAdVideoView());
                ((TapFeedAdView) adView).setVolumeImageVisible(View.GONE);
                break;
            case "feed_mini_image_text_score":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_mini_image_text_score, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getAdImageView());
                clickViews.add(((TapFeedAdView) adView).getAdVideoView());
                ((TapFeedAdView) adView).setVolumeImageVisible(View.GONE);
                break;
            case "feed_mini_text_image_default":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_mini_text_image_default, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getAdImageView());
                clickViews.add(((TapFeedAdView) adView).getAdVideoView());
                ((TapFeedAdView) adView).setVolumeImageVisible(View.GONE);
                break;
            case "feed_mini_text_image_score":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_mini_text_image_score, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getAdImageView());
                clickViews.add(((TapFeedAdView) adView).getAdVideoView());
                ((TapFeedAdView) adView).setVolumeImageVisible(View.GONE);
                break;
            case "feed_text_float_default":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_text_float_default, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getAdImageView());
                clickViews.add(((TapFeedAdView) adView).getAdVideoView());
                ((TapFeedAdView) adView).setVolumeImageVisible(View.GONE);
                break;
            case "feed_text_float_score":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_text_float_score, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getAdImageView());
                clickViews.add(((TapFeedAdView) adView).getAdVideoView());
                ((TapFeedAdView) adView).setVolumeImageVisible(View.GONE);
                break;
            case "feed_text_float_only":
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_text_float_only, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getAdImageView());
                clickViews.add(((TapFeedAdView) adView).getAdVideoView());
                ((TapFeedAdView) adView).setVolumeImageVisible(View.GONE);
                break;
            // Unknown style strings fall back to the text image default layout.
            default:
                adView = LayoutInflater.from(activity).inflate(R.layout.tapad_feed_ad_view_text_image_default, null);
                ((TapFeedAdView) adView).bindAd(this,  feedOption, expressRenderListener, videoAdListener);
                clickViews.add(((TapFeedAdView) adView).getAdImageView());
                clickViews.add(((TapFeedAdView) adView).getAdVideoView());
                break;

        }

        ((TapFeedAdView) adView).registerClickViews(clickViews);
        // The exposure tracker is bound to the inflated view, not a container, since render does
        // not go through registerViewForInteraction.
        if (adInfo.tapADTrackerObject != null && adInfo.tapADTrackerObject.exposureTracker != null) {
            adInfo.tapADTrackerObject.exposureTracker.bindView(adView);

        }
        listener.onRenderSuccess(adView);
    }

    /**
     * Returns a ViewGroup that can host the overlay for targetView, wrapping it in a tagged
     * FrameLayout when needed; returns null for a non-group view with no ViewGroup parent.
     */
    public static ViewGroup wrapInOverlayContainer(Activity activity, View targetView) {
        // 1. If already a ViewGroup, nothing to do
        if (targetView instanceof ViewGroup) {
            return (ViewGroup) targetView;
        }

        // 2. If no parent, cannot operate
        ViewParent parent = targetView.getParent();
        if (!(parent instanceof ViewGroup)) {
            return null;
        }

        ViewGroup parentGroup = (ViewGroup) parent;

        // 3. Check if already wrapped
        if ("tapad_overlay_wrapper".equals(parentGroup.getTag(WRAPPER_TAG_KEY))) {
            return parentGroup;
        }

        // 4. Create wrapper and insert at correct position
        int index = parentGroup.indexOfChild(targetView);
        ViewGroup.LayoutParams params = targetView.getLayoutParams();

        FrameLayout wrapper = new FrameLayout(activity);
        wrapper.setTag(WRAPPER_TAG_KEY, "tapad_overlay_wrapper");
        wrapper.setLayoutParams(params);

        // 5. Move view into wrapper
        parentGroup.removeView(targetView);
        FrameLayout.LayoutParams innerParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        wrapper.addView(targetView, innerParams);

        // 6. Insert wrapper at original position
        parentGroup.addView(wrapper, index);

        return wrapper;
    }
    /**
     * Called from the overlay; returns false when the exposure throttle refuses, otherwise reports
     * a creative click and returns whether AdActionHelper performed the ad action.
     */
    public boolean showOverlay() {
        if (!exposureThrottle.tryAcquire()) return false;
        Activity activity = null;
        Context context = null;
        if (contextRef != null && contextRef.get() != null) {
            context = contextRef.get();
            activity = ActivityUtils.findActivity(context);
        }
        // handleCreativeClick reports the click and runs its action. If no activity is available,
        // it does neither and the back key is not taken.
        handleCreativeClick(activity, "overlay", interactionListener, null);
        return AdActionHelper.performAction(activity, downloadManager, adInfo);
    }
    /**
     * Attaches the overlay to a video view, posting it to run after the view is laid out when
     * attached, or deferring to an attach listener otherwise.
     */
    public void bindVideoOverlay(Activity activity, FeedAdVideoView videoView) {
        if (adInfo == null) return;
        if (activity == null || activity.isFinishing()) return;
        if (overlayDialog != null) { overlayDialog.dismiss(); overlayDialog = null; }
        if (videoView.isAttachedToWindow()) {
            // The posted task checks again, since an overlay may have been built or the Activity
            // finished before it runs.
            videoView.post(() -> {
                if (overlayDialog != null) return;
                Activity current = ActivityUtils.findActivity(contextRef.get());
                if (current == null || current.isFinishing()) return;
                bindOverlay(current, videoView);
            });
        } else {
            videoView.addOnAttachStateChangeListener(new FeedVideoAttachListener(this, videoView));
        }
    }

    /**
     * The adInfo flag makes this show at most one overlay until detachContainer or dispose clears
     * it.
     */
    public void bindOverlay(Activity activity, ViewGroup targetView) {
        if (this.adInfo != null && this.adInfo.isOverlayShown()) return;
        this.adInfo.setOverlayShown(true);
        // Turning off clipping lets overlay content draw beyond the target's bounds and padding.
        targetView.setClipChildren(false);
        targetView.setClipToPadding(false);
        FloatingDialog.AdOverlayBuilder builder = new FloatingDialog.AdOverlayBuilder(activity);
        builder.adScene = "feed";
        FloatingDialog.AdOverlayBuilder config = builder.withAdInfo(this.adInfo);
        config.parent = targetView;
        config.backInterceptor = new ViewCallback(this);
        // The dialog is kept so later registrations, detachContainer and dispose can dismiss it.
        overlayDialog = config.build().show();
    }
    /**
     * Two ads are equal when their trackIds match, so different instances for the same ad are
     * treated as one in maps and sets.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof FeedAdImpl)) return false;
        FeedAdImpl other = (FeedAdImpl) obj;
        return other.adInfo.trackId.equals(adInfo.trackId);
    }
    @Override
    public int hashCode() {
        // Hashes only trackId, in line with equals; for one element this is 31 plus the trackId
        // hash.
        return Arrays.hashCode(new Object[]{adInfo.trackId});
    }
    @Override
    public boolean isValid() {
        // expireTime is treated as seconds: a value of 100 becomes 100000 ms; the long constant
        // keeps the product from overflowing int.
        return adInfo.expireTime * 1000L > DensityUtils.currentTimeMillis();
    }
    @Override
    public long getPrice() {
        return adInfo.bidPrice;
    }
    /**
     * Both notifications go through the injected notifier with the win flag set or not; with no
     * notifier nothing is sent.
     */
    @Override
    public void sendWinNotification(Map<String, Object> additionalExtras) {
        if (winLossNotifier != null) {
            winLossNotifier.reportBidResult(AdFormat.NativeFeedAd, true, adInfo, additionalExtras);
        }
    }
    @Override
    public void sendLossNotification(Map<String, Object> additionalExtras) {
        if (winLossNotifier != null) {
            winLossNotifier.reportBidResult(AdFormat.NativeFeedAd, false, adInfo, additionalExtras);
        }
    }
    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return adInfo.mediaExtraInfoMap;
    }
    /**
     * Lets a host report a show or creative click it handled itself; both callbacks do nothing
     * unless the remote passive switch is non-zero.
     */
    public final TapFeedAd.AdClickPassiveListener passiveClickCallback = new TapFeedAd.AdClickPassiveListener() {
        @Override
        public void adPassiveShow() {
            int switchState = (Integer) RemoteConfig
                    .get("tapfeedad_passive_native_support_switch", Integer.class, 0);
            if (switchState == 0) return;

            TapADTrackerObject trackerObject = adInfo.tapADTrackerObject;
            if (trackerObject != null) {
                ExposureTrackerObject exposureTracker = trackerObject.exposureTracker;
                // An enabled exposure tracker reports the show itself; otherwise the view monitor
                // URLs are hit directly.
                if (exposureTracker != null && exposureTracker.enabled) {
                    exposureTracker.reportExposure();
                    return;
                }
            }
            List<String> viewMonitorUrls = adInfo.viewMonitorUrls;
            List<DynamicHeader> viewMonitorHeaderListWrapper = adInfo.getViewMonitorHeaderListWrapper();
            MonitorUrlReporter.report(viewMonitorUrls, (HashMap) null, viewMonitorHeaderListWrapper);
        }

        @Override
        public void adCreativePassiveClick() {
            int switchState = (Integer) RemoteConfig
                    .get("tapfeedad_passive_native_support_switch", Integer.class, 0);
            if (switchState == 0) return;

            // 1. 获取 Activity（用于跳转、弹窗和下载）
            Activity activity = ActivityUtils.findActivity(contextRef.get());
            if (activity == null) return;

            if (adInfo == null || adInfo.btnInteractionInfo == null) return;
            if (adInfo.tapADTrackerObject != null) {
                adInfo.tapADTrackerObject.reportClick(0);
            } else {
                MonitorUrlReporter.report(
                        MonitorUrlUtils.buildUrls(0, adInfo.clickMonitorUrls),
                        (HashMap) null,
                        adInfo.getClickMonitorHeaderListWrapper()
                );
            }

            AdInfo currentAdInfo = adInfo;  // 复制成员变量到局部变量

            FeedAdImpl feedAdImpl = FeedAdImpl.this;
            FeedAdCache cacheObj = null;
            // Finds the cache object for this ad and the raw ad object for its AdInfo by identity
            // through weak references; either may be missing or already collected.
            for (Map.Entry<WeakReference<TapFeedAd>, WeakReference<FeedAdCache>> entry : FeedAdCache.adCacheRefs.entrySet()) {
                if (entry.getKey().get() == feedAdImpl) {
                    cacheObj = entry.getValue().get();
                    break;
                }
            }
            TapAdResp.AdObject adObject = null;
            for (Map.Entry<WeakReference<AdInfo>, WeakReference<TapAdResp.AdObject>> entry : FeedAdCache.adObjectRefs.entrySet()) {
                if (entry.getKey().get() == currentAdInfo) {
                    adObject = entry.getValue().get();
                    break;
                }
            }

            // 2. 存在缓存的广告对象时，将按钮交互类型重置为 unknown
            if (currentAdInfo != null && adObject != null && cacheObj != null && currentAdInfo.btnInteractionInfo.interactionType != 0) {
                TapAdResp.InteractionInfo.Builder newBtnInfo = TapAdResp.InteractionInfo.newBuilder();
                newBtnInfo.setInteractionType(InteractionTypeEnum.InteractionType_unknown);
                TapAdResp.AdObject newAdObject = adObject.toBuilder()
                        .setBtnInteractionInfo(newBtnInfo)
                        .build();
                currentAdInfo = new AdInfo(newAdObject, currentAdInfo.trackBackData);
            }

            // 3. 处理点击
            if (currentAdInfo.btnInteractionInfo.interactionType == 1) {
                int buttonState = downloadManager.getState();

                if (!(tryInstallApp(activity))) {
                    if (currentAdInfo.btnInteractionInfo.confirmType == 1) {
                        if (downloadWindowListener != null) {
                            downloadWindowListener.showFloatingDialog(FeedAdImpl.this, false);
                        }
                    } else if (buttonState == 1 || buttonState == 5) {
                        if (currentAdInfo.materialInfo != null) {
                            downloadManager.dispatch(new AdConfig.MaterialDownloadAction(currentAdInfo));
                        }
                    } else if (buttonState == 2) {
                        downloadManager.dispatch(new AdConfig.CancelDownloadAction());
                    } else if (buttonState == 3) {
                        downloadManager.dispatch(new AdConfig.PauseDownloadAction());
                    } else {
                        File apkFile = ApkDownloadTask.getTargetFile(activity, currentAdInfo);
                        if (apkFile.exists()) {
                            if (downloadListener != null) {
                                downloadListener.onDownloadComplete();
                            }
                            downloadManager.dispatch(new AdConfig.BannerEventInfo(currentAdInfo));
                        } else {
                            downloadManager.dispatch(new AdConfig.StartDownloadAction(currentAdInfo));
                        }
                    }
                }
            } else {
                AdClickHandler.handleClick(activity, false, currentAdInfo, downloadManager);
            }
        }

    };
    @Override
    public TapFeedAd.AdClickPassiveListener getAdClickPassiveListener() {
        return passiveClickCallback;
    }
    /**
     * Read at click time by handleCreativeClick, but registered click views keep the value
     * captured at registration.
     */
    @Override
    public void setIsSelfDoubleWindow(boolean self) {
        this.selfDoubleWindow = self;
    }
    /**
     * Stored for video views created later and passed at once to the current one if it exists.
     */
    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        this.videoAdListener = listener;
        FeedAdVideoView video = videoViews.get(container);
        if (video == null) return;
        video.setVideoAdListener(listener);
    }
    /**
     * Text getters return an empty string when the ad has no material or app size, instead of
     * null.
     */
    @Override
    public String getTitle() {
        if (adInfo.materialInfo != null) {
            return adInfo.materialInfo.title;
        }
        return "";
    }
    @Override
    public String getDescription() {
        if (adInfo.materialInfo != null) {
            return adInfo.materialInfo.description;
        }
        return "";
    }
    @Override
    public String getApkSize() {
        if (adInfo.appInfo != null && StringUtils.isNotEmpty(adInfo.appInfo.appSize)) {
            return adInfo.appInfo.appSize;
        } else {
            return "";
        }
    }
    @Override
    public long getApkSizeBytes() {
        // Returns 0 when the ad or its app info is missing.
        return (adInfo == null || adInfo.appInfo == null) ? 0L : adInfo.appInfo.apkSize;
    }
    @Override
    public float getScore() {
        return adInfo.appInfo.score;
    }
    @Override
    public String getIconUrl() {
        return adInfo.appInfo.iconInfo != null ? adInfo.appInfo.iconInfo.imageUrl : "";
    }
    @Override
    public List<ImageInfo> getImageInfoList() {
        // Returns the ad's own list, not a copy, when material info exists.
        return adInfo.materialInfo != null ? adInfo.materialInfo.images : emptyImageList;
    }
    @Override
    public ComplianceInfo getComplianceInfo() {
        // Each getter reads adInfo when it is called, so the returned object always reflects this
        // ad's data rather than a snapshot.
        return new ComplianceInfo()  {

            @Override
            public String getPermissionUrl() {
                return adInfo.appInfo.permissionUrl;
            }

            @Override
            public String getPrivacyUrl() {
                return adInfo.appInfo.privacyUrl;
            }

            @Override
            public String getFunctionDescUrl() {
                return adInfo.appInfo.functionDescUrl;
            }

            @Override
            public String getAppName() {
                return (adInfo.materialInfo != null) ? adInfo.materialInfo.title : "";
            }

            @Override
            public String getDeveloperName() {
                return adInfo.appInfo.developerName;
            }

            @Override
            public String getAppVersion() {
                return adInfo.appInfo.versionName;
            }

            @Override
            public String getAdLogIconUrl() {
                // Empty when the ad has no logo or logo image.
                String adLogIconUrl = "";
                if (adInfo.logoInfo != null && adInfo.logoInfo.image != null) {
                    adLogIconUrl = adInfo.logoInfo.image.imageUrl;
                }
                return adLogIconUrl;
            }
        };
    }
    /**
     * Set through setIsSelfDoubleWindow; when true and the button type is 1, confirmation is
     * handed to the host listener.
     */
    public boolean selfDoubleWindow;
    public AdInteractionListener interactionListener;
    public List<View> creativeViews;
    public VideoAdListener videoAdListener;
    public ExpressRenderListener expressRenderListener;
    /**
     * Receives bid results from sendWinNotification and sendLossNotification, with the ad format
     * and the win flag.
     */
    public interface WinLossNotifier {
        void reportBidResult(AdFormat adType, boolean isWin, AdInfo adInfo, Map<String, Object> additionalExtras);
    }

    /**
     * Shows or hides the built-in download confirm dialog; fromView is true from click views and
     * false from creative and passive clicks.
     */
    public interface DownloadWindowListener {
        void showFloatingDialog(TapFeedAd feedAd, boolean fromView);

        void dismissFloatingDialog();
    }

    /**
     * Supplies the per-Activity view tracker on the first preload registration and drops this ad
     * on detach and dispose.
     */
    public interface OverlayRegistry {
        ViewTrackerRegistry<TapFeedAd> obtainViewTracker(Activity activity);

        void unregister(FeedAdImpl ad);
    }
}
