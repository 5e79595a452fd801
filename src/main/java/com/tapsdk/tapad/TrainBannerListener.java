package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ui.views.banner.TrainBannerView;

public final class TrainBannerListener implements DownloadManager2.DownloadListener2 {

    public final TrainBannerView banner;

    public TrainBannerListener(TrainBannerView banner) {
        this.banner = banner;
    }

    @Override
    public final void onDownloadComplete() {
        // State is refreshed before the event carrying the banner's downloadInfo is dispatched.
        this.banner.refreshState();
        TrainBannerView barView = this.banner;
        barView.downloadManager.dispatch(new DownloadManager2.DownloadEvent(barView.downloadInfo));
    }

    @Override
    public final void onProgress(int progress) {
        // The bar moves only on multiples of 5, while the text updates every call. At 7 the text
        // shows "7%" and the bar stays at 5.
        if (progress % 5 == 0) {
            this.banner.progressBar.setProgress(progress);
        }
        this.banner.progressText.setText(progress + "%");
    }

    @Override
    public final void onDownloadCancelled() {
        this.banner.refreshState();
    }

    @Override
    public final void onDownloadFailed() {
        this.banner.refreshState();
    }

    @Override
    public final void onDownloadPaused() {
        this.banner.refreshState();
    }
}
