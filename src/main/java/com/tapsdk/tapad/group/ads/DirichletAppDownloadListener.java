package com.tapsdk.tapad.group.ads;

/**
 * Download progress of a self-rendered ad's app, for the app's own download button.
 */
public interface DirichletAppDownloadListener {
    void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName);

    void onDownloadFinished(long totalBytes, String fileName, String appName);

    void onInstalled(String fileName, String appName);
}
