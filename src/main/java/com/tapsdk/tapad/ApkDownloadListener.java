/*
 * Callbacks for an APK download's lifecycle: progress arrives as an int, and the finished file
 * arrives through onDownloaded.
 */
package com.tapsdk.tapad;

import java.io.File;

/**
 * Separate from StreamDownloadTask.Listener. onDownloaded receives the downloaded file.
 */
public interface ApkDownloadListener
{
    void onStart();

    void onProgress( int progress );

    void onFinish();

    void onCancel();

    void onDownloaded( File apkFile );
}
