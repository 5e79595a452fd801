/*
 * Listener contract for AdDownloadManager downloads; in both callbacks key names the download.
 */
package com.tapsdk.tapad;

/**
 * What AdDownloadManager tells its listener: a download's progress percent and its state changes,
 * by download key.
 */
public interface DownloadStateCallback {
    void onProgress(int progress, String key);

    void onStatus(String key, AdDownloadManager.DownloadState state);
}
