/*
 * Starts, steers and reports file downloads by int id. enqueue records the id against the
 * coordinator task key "download_<id>" in the shared taskKeys table. It then registers an EventBus
 * listener on that key and only then starts the task. The coordinator's results return through
 * onResult. onResult forwards them to the single ProgressListener and, when notify was chosen at
 * enqueue, to the id's notification. pause, resume and cancel look the key up again by id, so they
 * work for an id tracked by any manager, and release only detaches the listeners.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Process;

import com.tapsdk.tapad.internal.runtime.download.ApkNotificationReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads by int id: the landing page's download bar enqueues here, and the notification buttons
 * reach the same ids through ApkNotificationReceiver. Each id runs as DownloadCoordinator task
 * "download_&lt;id&gt;"; its results drive the listener and, when the config allows it, the
 * DownloadNotificationManager notification of the id.
 */
public final class DownloadManager {

    /**
     * Download state of one ad, as the per-ad controller (AdConfig) hands it to its callbacks.
     * Each callback does nothing unless overridden.
     */
    public interface DownloadStateListener {
        default void onStart() {
        }

        default void onProgress(int progress) {
        }

        default void onPause() {
        }

        default void onComplete() {
        }

        default void onError() {
        }

        default void onReset() {
        }

        default void onRelease() {
        }
    }

    /**
     * Play state of an ad's video as its screen hears it; progress is a percent.
     */
    public interface VideoPlaybackListener {
        void onPlayStop();

        void onProgress(int progress);

        void onPlayStart();

        void onPlayPause();

        void onPlayResume();

        void onPlayEnd();

        void onPlayReplay();

        void onClose();
    }

    /**
     * Progress of one enqueued download; progress runs from 0 to 1.
     */
    public interface ProgressListener {
        void onProgress(float progress, long totalBytes, long downloadedBytes, long speed);

        void onCompleted();

        void onPaused();

        void onResumed();

        default void onFailed(int errorCode, String errorMessage) {
        }
    }

    public static final class Config {
        public boolean notificationEnabled = true;
    }

    /**
     * Starts at 1, so generated ids pass enqueue's positive-id check; getAndIncrement hands each
     * caller a distinct id across threads.
     */
    public static final AtomicInteger idGenerator = new AtomicInteger(1);
    /** id -> coordinator task key, shared by every manager so a notification finds its download. */
    public static final ConcurrentHashMap<Integer, String> taskKeys = new ConcurrentHashMap<>();
    /**
     * Read and written only under the DownloadManager class lock, so the receiver is registered
     * once per process however many managers are built.
     */
    public static boolean receiverRegistered;

    public final Context context;
    public final Config config;
    /**
     * volatile so a listener set on one thread is seen by whichever thread delivers results; it
     * may be null, and onResult then skips the listener calls.
     */
    public volatile ProgressListener listener;
    /**
     * Ids this instance tracked, used by release to drop their listeners; unlike taskKeys it
     * belongs to this manager only.
     */
    public final Set<Integer> ids = ConcurrentHashMap.newKeySet();
    /** Last percent each download reported, shown again by its paused notification. */
    public final ConcurrentHashMap<Integer, Integer> percents = new ConcurrentHashMap<>();

    public DownloadManager(Context context, Config config) {
        // Keeps the application context, so a manager held in static state does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();
        this.config = config;
        synchronized (DownloadManager.class) {
            if (!receiverRegistered) {
                this.context.registerReceiver(new ApkNotificationReceiver(Process.myPid()),
                        ApkNotificationReceiver.createIntentFilter(this.context));
                receiverRegistered = true;
            }
        }
        // Each new manager replaces the receiver's static reference, so it points at the most
        // recently built manager; being weak, it does not keep that manager alive.
        ApkNotificationReceiver.downloadListener = new WeakReference<>(this);
    }

    public static Config defaultConfig() {
        return new Config();
    }

    /**
     * Starts the download under the given id and returns it, or -1 for an id below 1. Visibility
     * 0 shows a notification titled title (the file name when null).
     */
    public final int enqueue(HttpConfig request, int visibility, int id, String title, String iconUrl) {
        // Ids must be positive: an id of 0 returns -1 and starts nothing.
        if (id <= 0) {
            return -1;
        }
        String key = "download_" + id;
        // Tracked before the task starts, so pause and cancel can find it from the first event on.
        track(id, key);
        // visibility 0 alone is not enough; notificationEnabled false turns notifications off for
        // every enqueue.
        boolean notify = config.notificationEnabled && visibility == 0;
        String name = title != null ? title : request.sdkVersion;
        if (notify) {
            DownloadNotificationManager.getInstance(context).registerDownload(id, name, null, iconUrl);
        }
        // Registered before start because EventBus delivers only to listeners present when a
        // result is posted, so an early start event would otherwise be lost; the lambda fixes name
        // and notify for this download.
        EventBus.getInstance().addListener(key, result -> onResult(id, name, notify, result));
        // A non-empty request.appId is used as the directory path as it stands; otherwise the
        // default download directory is chosen.
        File dir = request.appId != null && !request.appId.isEmpty()
                ? new File(request.appId) : FileUtils.ensureDownloadDir(context);
        dir.mkdirs();
        DownloadCoordinator.getInstance(context).start(key, request, dir);
        return id;
    }

    /**
     * Makes id stand for the coordinator task key, for pause, resume and cancel.
     */
    public final int track(int id, String key) {
        // taskKeys is static, so the mapping outlives this manager, and a later track of the same
        // id replaces its key.
        taskKeys.put(id, key);
        ids.add(id);
        return id;
    }

    public final void pause(int id) {
        String key = taskKeys.get(id);
        // An id never tracked has no key, and the call does nothing; the same holds in resume and
        // cancel.
        if (key != null) {
            DownloadCoordinator.getInstance(context).pause(key);
        }
    }

    public final void resume(int id) {
        String key = taskKeys.get(id);
        if (key != null) {
            DownloadCoordinator.getInstance(context).resume(key);
        }
    }

    public final void cancel(int id) {
        String key = taskKeys.get(id);
        if (key != null) {
            DownloadCoordinator.getInstance(context).cancel(key);
        }
    }

    /**
     * Stops listening to this manager's downloads; they go on, shown by their notifications.
     */
    public final void release() {
        // Only the listeners go; taskKeys keeps the ids, so pause, resume and cancel still reach
        // these downloads afterwards. removeAllListeners drops every listener on the key, not just
        // this manager's.
        for (Integer id : ids) {
            EventBus.getInstance().removeAllListeners("download_" + id);
        }
        ids.clear();
    }

    /** A valid file the request would produce, already in the download or cache directories. */
    public final File findCompletedFile(HttpConfig request) {
        return CacheFileResolver.findCachedApk(context, describe(request));
    }

    /** 0 when the file has the request's size and MD5 (a verify type of 1 skips both), else 1. */
    public static int verifyFile(HttpConfig request, File file) {
        return CacheFileResolver.isValidApk(null, file, describe(request)) ? 0 : 1;
    }

    /**
     * Packs the request into the JSON passed to CacheFileResolver: sdkVersion as path, the first
     * URL, cacheDuration as expectedSize, channel as md5 and maxRetries as apkVerifyType.
     */
    public static JSONObject describe(HttpConfig request) {
        try {
            return new JSONObject().put("path", request.sdkVersion).put("url", request.getFirstUrl())
                    .put("expectedSize", request.cacheDuration).put("md5", request.channel)
                    .put("apkVerifyType", request.maxRetries);
        } catch (JSONException e) {
            // On a JSONException the object comes back empty, without any of the fields.
            return new JSONObject();
        }
    }

    private void onResult(int id, String title, boolean notify, DownloadResult result) {
        DownloadNotificationManager notifications = DownloadNotificationManager.getInstance(context);
        // Read once, so the null check and the calls use the same listener even if it is replaced
        // meanwhile.
        ProgressListener l = listener;
        switch (result.code) {
            case 1:
                if (notify) notifications.showPreparingNotification(id, title);
                break;
            case 2:
                // result.attempt carries the percent here; it is stored so a later pause can show
                // it.
                percents.put(id, result.attempt);
                // Percent to fraction, e.g. an attempt of 45 gives 0.45; the speed argument
                // receives result.elapsedMillis.
                if (l != null) l.onProgress(result.attempt / 100f, result.totalBytes, result.bytesDownloaded, result.elapsedMillis);
                if (notify) notifications.showProgressNotification(id, result.attempt, result.bytesDownloaded, result.totalBytes, result.elapsedMillis);
                break;
            case 3:
                if (l != null) l.onPaused();
                // Falls back to 0 when no progress arrived before the pause.
                if (notify) notifications.showPausedNotification(id, percents.getOrDefault(id, 0));
                break;
            case 4:
                // A resume updates only the listener; the notification changes with the next
                // progress result.
                if (l != null) l.onResumed();
                break;
            case 6:
                if (l != null) l.onCompleted();
                if (notify) notifications.showCompleteNotification(id, result.file.getAbsolutePath());
                break;
            case 7:
                if (l != null) l.onFailed(result.errorCode, result.errorMessage);
                if (notify) notifications.showErrorNotification(id);
                break;
            case 9:
                // Cancellation removes the notification even when notify is false.
                notifications.removeNotification(id);
                break;
            default:
                // Other codes, such as 5 and 8, are ignored here.
                break;
        }
    }
}
