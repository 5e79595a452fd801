/*
 * Relays download lifecycle callbacks for one FeedAdImpl to the listener currently stored on that
 * ad, reading the field on every event so a listener set later still receives them. Completion
 * also dispatches a BannerEventInfo built from the ad's info through its download manager before
 * the listener is told.
 */
package com.tapsdk.tapad;

/**
 * 下载事件适配器
 */
public final class DownloadListenerAdapter implements AdConfig.BannerEventListener {
    /**
     * 所属的广告
     */
    public final FeedAdImpl download;

    public DownloadListenerAdapter(FeedAdImpl download) {
        this.download = download;
    }

    @Override
    public void onDownloadPause() {
        if (download.downloadListener != null) {
            download.downloadListener.onDownloadPause();
        }
    }

    @Override
    public void onDownloadComplete() {
        // 上报下载完成事件
        download.downloadManager.dispatch(new AdConfig.BannerEventInfo(download.adInfo));
        if (download.downloadListener != null) {
            download.downloadListener.onDownloadComplete();
        }
    }

    @Override
    public void onInstalled() {
        // installedListener remembers which listener already received onInstalled, so repeated
        // install events reach each listener only once, while a newly assigned listener still gets
        // one call.
        if (download.downloadListener != null && download.downloadListener != download.installedListener) {
            download.installedListener = download.downloadListener;
            download.downloadListener.onInstalled();
        }
    }

    @Override
    public void onDownloadStart() {
        if (download.downloadListener != null) {
            download.downloadListener.onDownloadStart();
        }
    }

    @Override
    public void onDownloadError() {
        if (download.downloadListener != null) {
            download.downloadListener.onDownloadError();
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        if (download.downloadListener != null) {
            download.downloadListener.onUpdateDownloadProgress(progress);
        }
    }
}
