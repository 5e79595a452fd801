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
        if (download.appDownloadListener != null) {
            download.appDownloadListener.onDownloadPause();
        }
    }

    @Override
    public void onDownloadComplete() {
        // 上报下载完成事件
        download.eventSink.onEvent(new AdConfig.BannerEventInfo(download.downloadInfo));
        if (download.appDownloadListener != null) {
            download.appDownloadListener.onDownloadComplete();
        }
    }

    @Override
    public void onInstalled() {
        // installedListener records which listener has already been told, so each listener gets
        // onInstalled at most once. Setting a new listener allows one more call.
        if (download.appDownloadListener != null && download.appDownloadListener != download.installedListener) {
            download.installedListener = download.appDownloadListener;
            download.appDownloadListener.onInstalled();
        }
    }

    @Override
    public void onDownloadStart() {
        if (download.appDownloadListener != null) {
            download.appDownloadListener.onDownloadStart();
        }
    }

    @Override
    public void onDownloadError() {
        if (download.appDownloadListener != null) {
            download.appDownloadListener.onDownloadError();
        }
    }

    @Override
    public void onDownloadProgress(int progress) {
        if (download.appDownloadListener != null) {
            // On the app-side listener this callback is named onUpdateDownloadProgress.
            download.appDownloadListener.onUpdateDownloadProgress(progress);
        }
    }
}
