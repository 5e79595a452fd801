/*
 * Life events of one download; onUpdate gives bytes done and total bytes.
 */
package com.lanrato.h5gamessdk.download;

/**
 * Progress of the update download.
 */
public interface DownloadListener {

    void onStart();

    void onUpdate(long completeSize, long totalSize);

    void onPause();

    void onComplete();

    void onError();
}
