/*
 * Turns one download task's events into notification-bar updates for an ad. The constructor builds
 * a DownloadManager, which registers the notification receiver if none is registered yet. It also
 * tracks a fresh id against the task key, so notification buttons can pause, resume or cancel the
 * task. onEvent then shows the notification on start and finishes it on success, failure or
 * cancellation.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Shows an ad's APK download in the notification bar (its DownloadNotifier, the monitor) from the
 * task's events, under an id that DownloadManager resolves when a notification button reaches
 * ApkNotificationReceiver.
 */
public final class DownloadReporter implements EventBus.EventListener {
    public final DownloadNotifier monitor;
    public final String taskId;
    public final DownloadManager manager;
    public final int downloadId;

    public DownloadReporter(Context context, AdInfo adInfo, String taskId) {
        this.monitor = new DownloadNotifier(context, adInfo);
        this.taskId = taskId;
        this.manager = new DownloadManager(context, DownloadManager.defaultConfig());
        // The key is taskId as given, not the "download_<id>" form that enqueue builds.
        this.downloadId = manager.track(DownloadManager.idGenerator.getAndIncrement(), taskId);
    }

    @Override
    public final void onEvent(DownloadResult result) {
        switch (result.code) {
            case 1:
                // Shows the notification only while monitor.ready is false, so repeated start
                // events do not show it again.
                if (!monitor.ready) {
                    monitor.showNotification(downloadId, taskId);
                }
                break;
            case 6:
                monitor.onDownloadFinished(true, result.file, null);
                break;
            case 8:
                // Without an exception, one is built from the error message, so the failure always
                // carries a cause.
                monitor.onDownloadFinished(false, null, result.exception != null ? result.exception : new Exception(result.errorMessage));
                break;
            case 9:
                // Cancellation finishes with neither a file nor an error.
                monitor.onDownloadFinished(false, null, null);
                break;
            default:
                break;
        }
    }
}
