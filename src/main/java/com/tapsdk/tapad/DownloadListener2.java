package com.tapsdk.tapad;

import java.io.File;

/**
 * Separate from ApkDownloadTask2.DownloadListener2. onDownloaded receives the downloaded file.
 */
public interface DownloadListener2
{
    void onStart();

    void onProgress( int progress );

    void onFinish();

    void onCancel();

    void onDownloaded( File apkFile );
}
