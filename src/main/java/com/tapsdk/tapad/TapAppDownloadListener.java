/*
 * Callbacks that follow the promoted app from idle, through download, pause or error, to
 * installed; progress arrives as an int.
 */
package com.tapsdk.tapad;

/**
 * Download state of the app a feed ad promotes.
 */
public interface TapAppDownloadListener {
    void onIdle();

    void onDownloadStart();

    void onUpdateDownloadProgress(int progress);

    void onDownloadPause();

    void onDownloadComplete();

    void onDownloadError();

    void onInstalled();
}
