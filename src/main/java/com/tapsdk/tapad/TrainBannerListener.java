/*
 * Keeps a train banner view in sync with download state. Reset, error and pause only refresh the
 * banner. Completion also dispatches a banner event, and progress updates the bar and the label.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ui.views.banner.TrainBannerView;

public final class TrainBannerListener implements DownloadManager.DownloadStateListener {

    public final TrainBannerView banner;

    public TrainBannerListener(TrainBannerView banner) {
        this.banner = banner;
    }

    @Override
    public final void onComplete() {
        this.banner.refreshState();
        TrainBannerView barView = this.banner;
        barView.downloadManager.dispatch(new AdConfig.BannerEventInfo(barView.downloadInfo));
    }

    @Override
    public final void onProgress(int progress) {
        // The bar moves only on multiples of 5, while the label updates on every call: at 7 the
        // text reads 7% and the bar stays put, and at 10 both change.
        if (progress % 5 == 0) {
            this.banner.progressBar.setProgress(progress);
        }
        this.banner.progressText.setText(progress + "%");
    }

    @Override
    public final void onReset() {
        this.banner.refreshState();
    }

    @Override
    public final void onError() {
        this.banner.refreshState();
    }

    @Override
    public final void onPause() {
        this.banner.refreshState();
    }
}
