/*
 * Relays download state changes to a waves banner: error, pause and reset only refresh its
 * download state, while completion also dispatches a banner event for its download target.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ui.views.banner.WavesBannerView;

/** Forwards download callbacks to a {@link WavesBannerView}. */
public final class WavesBannerListener implements DownloadManager.DownloadStateListener {

    public final WavesBannerView banner;

    public WavesBannerListener(WavesBannerView banner) {
        this.banner = banner;
    }

    @Override
    public final void onProgress(int progress) {
        // Progress of 10 or less is ignored, e.g. 7 leaves the bar unchanged while 11 sets it to
        // 11.
        if (progress > 10) {
            banner.progressBar.setProgress(progress);
        }
    }

    @Override
    public final void onComplete() {
        banner.updateDownloadState();
        banner.downloadHandler.dispatch(new AdConfig.BannerEventInfo(banner.downloadTarget));
    }

    @Override
    public final void onError() {
        banner.updateDownloadState();
    }

    @Override
    public final void onPause() {
        banner.updateDownloadState();
    }

    @Override
    public final void onReset() {
        banner.updateDownloadState();
    }
}
