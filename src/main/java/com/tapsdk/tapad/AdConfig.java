/*
 * Couples one ad's screen to the process-wide AdDownloadManager. Each controller registers in the
 * static controllers map under the ad's download key, and on the EventBus under the package name.
 * The manager's listener sends progress and status to every controller of that key, which updates
 * state and progress and notifies its BannerEventListener and DownloadStateListener callbacks.
 * Screens send actions through dispatch, which turns them into manager calls or an install.
 * setAdInfo, called with null to detach, is the only place those registrations are removed.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download side of one ad as its screen drives it: actions go to the shared AdDownloadManager
 * by the ad's key, and the state that comes back (1 idle, 2 downloading, 3 paused, 4 complete,
 * 5 error), the progress and the install of the app reach the screen's listener and callbacks.
 */
public final class AdConfig {

    /**
     * Implemented by the screen; onInstalled is posted to the main thread, while the others are
     * called directly from the manager listener's callbacks.
     */
    public interface BannerEventListener {
        void onDownloadStart();

        void onDownloadProgress(int progress);

        void onDownloadPause();

        void onDownloadComplete();

        void onDownloadError();

        void onInstalled();
    }

    /** Starts the ad's download. */
    public static final class StartDownloadAction {
        public final AdInfo adInfo;

        public StartDownloadAction(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    /** Starts the download from the ad's material (its first download, or again after an error). */
    public static final class MaterialDownloadAction {
        public final AdInfo adInfo;

        public MaterialDownloadAction(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    /** Pauses a running download, resumes a paused one. */
    public static final class PauseDownloadAction {
    }

    /** Cancels the download. */
    public static final class CancelDownloadAction {
    }

    /**
     * The banner's event of an ad: dispatch installs its downloaded APK, report and sendEvent
     * report it.
     */
    public static final class BannerEventInfo {
        public final AdInfo adInfo;

        public BannerEventInfo(AdInfo adInfo) {
            this.adInfo = adInfo;
        }
    }

    /**
     * Created once by manager(context) and shared by every controller.
     */
    public static AdDownloadManager manager;
    /** The controllers of each download key, told of the manager's progress and states. */
    public static final Map<String, List<AdConfig>> controllers = new ConcurrentHashMap<>();

    /** The feed ad moves it to the context its views are registered in. */
    public WeakReference<Context> contextRef;
    public final BannerEventListener listener;
    public final AdFormat adType;
    /**
     * Copy-on-write so callbacks can be added or removed while an event is being delivered to
     * them.
     */
    public final List<DownloadManager.DownloadStateListener> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Kept as one instance so that removeListener in setAdInfo finds the same object that
     * addListener stored.
     */
    public final EventBus.EventListener installListener = this::onInstallEvent;
    public AdInfo adInfo;
    /**
     * Null while unbound; it is non-null only when the bound ad had a package name, which
     * setAdInfo relies on when it unbinds.
     */
    public String key;
    /**
     * Volatile so a write made from the manager's listener on one thread is seen by getState and
     * getProgress on another.
     */
    public volatile int state = 1;
    public volatile int progress;

    public AdConfig(Context context, BannerEventListener listener, AdInfo adInfo, AdFormat adType) {
        this.contextRef = new WeakReference<>(context);
        this.listener = listener;
        this.adType = adType;
        setAdInfo(adInfo);
    }

    /**
     * Synchronized so that concurrent first calls build a single manager; only the first caller's
     * context is used.
     */
    public static synchronized AdDownloadManager manager(Context context) {
        if (manager == null) {
            manager = new AdDownloadManager(context);
            manager.listener = new AdDownloadManager.DownloadEventListener() {
                @Override
                public void onProgress(int progress, String key) {
                    // getOrDefault with an empty list makes events for a key with no controllers
                    // do nothing.
                    for (AdConfig config : controllers.getOrDefault(key, new CopyOnWriteArrayList<AdConfig>())) {
                        config.onProgress(progress);
                    }
                }

                @Override
                public void onStatus(String key, AdDownloadManager.DownloadState state) {
                    for (AdConfig config : controllers.getOrDefault(key, new CopyOnWriteArrayList<AdConfig>())) {
                        config.onStatus(state);
                    }
                }
            };
        }
        return manager;
    }

    /**
     * Binds the controller to an ad: a valid cached APK makes it complete at once.
     */
    public final void setAdInfo(AdInfo adInfo) {
        if (key != null) {
            // The list was created for this key when the ad was bound; an emptied list stays in
            // the map.
            controllers.get(key).remove(this);
            EventBus.getInstance().removeListener(this.adInfo.appInfo.packageName, installListener);
        }
        // Rebinding the same ad object keeps its state and progress; a different ad starts from
        // idle 1 and progress 0.
        if (adInfo != this.adInfo) {
            state = 1;
            progress = 0;
        }
        this.adInfo = adInfo;
        key = null;
        if (adInfo == null || adInfo.appInfo == null || adInfo.appInfo.packageName == null) {
            return;
        }
        key = AdKeyUtil.keyOf(adInfo);
        // Several controllers can share a key, such as two screens showing ads with the same
        // package, version and MD5 prefix, and each one gets every event.
        controllers.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(this);
        EventBus.getInstance().addListener(adInfo.appInfo.packageName, installListener);
        Context context = contextRef.get();
        // A valid cached APK marks the ad complete at once, so a click installs it instead of
        // downloading it again.
        if (context != null && ApkFileValidator.isCachedApkValid(context, adInfo)) {
            state = 4;
        }
    }

    public final int getState() {
        return state;
    }

    public final int getProgress() {
        return progress;
    }

    public final boolean isInstalled() {
        Context context = contextRef.get();
        return context != null && adInfo != null && adInfo.appInfo != null
                && PackageUtils.isPackageInstalled(context, adInfo.appInfo.packageName);
    }

    public final void dispatch(Object action) {
        Context context = contextRef.get();
        if (context == null || adInfo == null) {
            return;
        }
        AdDownloadManager downloads = manager(context);
        if (action instanceof StartDownloadAction || action instanceof MaterialDownloadAction) {
            downloads.startDownload(adInfo, adType);
        } else if (action instanceof PauseDownloadAction) {
            // PauseDownloadAction toggles: state 3 resumes, and any other state pauses.
            if (state == 3) {
                downloads.resume(adInfo);
            } else {
                downloads.pause(adInfo);
            }
        } else if (action instanceof CancelDownloadAction) {
            downloads.cancel(adInfo);
        } else if (action instanceof BannerEventInfo) {
            // The install runs only when the target file exists; otherwise the action does
            // nothing.
            File apk = ApkDownloadTask.getTargetFile(context, adInfo);
            if (apk.exists()) {
                ApkInstaller.install(context, adInfo, apk);
            }
        }
    }

    /** Reports the banner's event at a start: the ad's download start. */
    public final void report(BannerEventInfo event) {
        DownloadEventReporter.reportDownloadStart(event.adInfo, adType);
    }

    /** Sends the banner's event at a completion: the ad's finished download, with the APK's size. */
    public final void sendEvent(BannerEventInfo event) {
        Context context = contextRef.get();
        // With the context gone, the reported size is 0.
        long size = context != null ? ApkDownloadTask.getTargetFile(context, event.adInfo).length() : 0;
        DownloadEventReporter.reportDownloadFinish(event.adInfo, adType, 0, size);
    }

    public final void onProgress(int progress) {
        this.progress = progress;
        if (listener != null) {
            listener.onDownloadProgress(progress);
        }
        for (DownloadManager.DownloadStateListener callback : callbacks) {
            callback.onProgress(progress);
        }
    }

    public final void onStatus(AdDownloadManager.DownloadState newState) {
        // STARTING only marks the ad as downloading; listeners first hear of it at DOWNLOADING.
        switch (newState) {
            case STARTING:
                state = 2;
                break;
            case DOWNLOADING:
                state = 2;
                if (listener != null) listener.onDownloadStart();
                for (DownloadManager.DownloadStateListener callback : callbacks) callback.onStart();
                break;
            case PAUSED:
                state = 3;
                if (listener != null) listener.onDownloadPause();
                for (DownloadManager.DownloadStateListener callback : callbacks) callback.onPause();
                break;
            case COMPLETED:
                state = 4;
                // Completion forces progress to 100, whatever value was last reported.
                progress = 100;
                if (listener != null) listener.onDownloadComplete();
                for (DownloadManager.DownloadStateListener callback : callbacks) callback.onComplete();
                break;
            case FAILED:
                state = 5;
                if (listener != null) listener.onDownloadError();
                for (DownloadManager.DownloadStateListener callback : callbacks) callback.onError();
                break;
            // Any other state returns the controller to idle with progress 0; only the callbacks
            // are told, not the listener.
            default:
                state = 1;
                progress = 0;
                for (DownloadManager.DownloadStateListener callback : callbacks) callback.onReset();
                break;
        }
    }

    private void onInstallEvent(DownloadResult result) {
        // Only result code 10 notifies, and it posts onInstalled to the main thread.
        if (result.code == 10) {
            TaskExecutor.runOnMain(() -> {
                if (listener != null) {
                    listener.onInstalled();
                }
            });
        }
    }
}
