package com.mcto.sspsdk;

/**
 * Stand-in for iQIYI's app download callbacks.
 */
public interface IQyAppDownloadListener {
    void onIdle();

    void onDownloadActive(float progress, String appName);

    void onDownloadPaused(float progress, String appName);

    void onDownloadFailed(String appName);

    void onDownloadFinished(String appName);

    void onInstalled(String appName);
}
