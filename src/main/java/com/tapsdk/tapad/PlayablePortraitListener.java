package com.tapsdk.tapad;

import android.view.View;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Portrait_Activity;

/**
 * Mirrors download state onto the download bar and button. Most callbacks only touch views whose
 * visibility is 0, the visible state.
 */
public final class PlayablePortraitListener implements DownloadManager.PlaybackListener {
    public final Stub_Playable_Portrait_Activity activity;
    public final AdInfo adInfo;

    public PlayablePortraitListener(Stub_Playable_Portrait_Activity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    @Override
    public final void syncProgress() {
        // With no download manager, progress counts as 0. Progress is 0 to 100 and becomes a
        // fraction, so 45 gives 0.45.
        DownloadManager downloadManager = this.activity.downloadManager;
        int progress;
        if (downloadManager != null) {
            progress = downloadManager.getProgress();
        } else {
            progress = 0;
        }
        View view = this.activity.downloadBar;
        if (view != null && view.getVisibility() == 0) {
            this.activity.downloadBar.setProgress((progress * 1.0f) / 100.0f, 0, true);
            this.activity.downloadBar.refresh(false);
        }
        View view2 = this.activity.downloadButton;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.downloadButton.setProgress((progress * 1.0f) / 100.0f, 0, true);
            this.activity.downloadButton.refresh();
        }
    }

    @Override
    public final void onReset() {
        View view = this.activity.downloadBar;
        if (view != null && view.getVisibility() == 0) {
            this.activity.downloadBar.setIconVisibility(0);
            this.activity.downloadBar.setProgress(1.0f, 8, true);
            this.activity.downloadBar.refresh(false);
        }
        View view2 = this.activity.downloadButton;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.downloadButton.setIconVisibility(0);
            this.activity.downloadButton.setProgress(1.0f, 8, true);
            this.activity.downloadButton.refresh();
        }
        // Unlike syncProgress, this requires downloadManager to be set.
        this.activity.downloadManager.handleEvent(new DownloadManager.DownloadEvent(this.adInfo));
    }

    @Override
    public final void onPlayStart() {
        Stub_Playable_Portrait_Activity activity = this.activity;
        if (activity.downloadBar != null) {
            // This runs whether or not the views are visible, and it requires downloadManager.
            // Status 1 sets progress 0 and any other status sets -1.
            if (activity.downloadManager.getStatus() == 1) {
                this.activity.downloadBar.setProgress(0.0f, 0, false);
            } else {
                this.activity.downloadBar.setProgress(-1.0f, 0, false);
            }
        }
        Stub_Playable_Portrait_Activity activity1 = this.activity;
        if (activity1.downloadButton != null) {
            if (activity1.downloadManager.getStatus() == 1) {
                this.activity.downloadButton.setProgress(0.0f, 0, false);
            } else {
                this.activity.downloadButton.setProgress(-1.0f, 0, false);
            }
        }
    }

    @Override
    public final void onPause() {
        View view = this.activity.downloadBar;
        if (view != null && view.getVisibility() == 0) {
            this.activity.downloadBar.refresh(false);
        }
        View view2 = this.activity.downloadButton;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.downloadButton.refresh();
        }
    }

    @Override
    public final void onStop() {
        View view = this.activity.downloadBar;
        if (view != null && view.getVisibility() == 0) {
            this.activity.downloadBar.setIconVisibility(0);
            this.activity.downloadBar.setProgress(0.0f, 8, false);
            this.activity.downloadBar.refresh(false);
        }
        View view2 = this.activity.downloadButton;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.downloadButton.setIconVisibility(0);
            this.activity.downloadButton.setProgress(0.0f, 8, false);
            this.activity.downloadButton.refresh();
        }
    }

    @Override
    public final void onComplete() {
        View view = this.activity.downloadBar;
        if (view != null && view.getVisibility() == 0) {
            // The bar and the button get different icon visibility values here.
            this.activity.downloadBar.setIconVisibility(8);
            if (this.activity.downloadManager.getStatus() == 1) {
                this.activity.downloadBar.setProgress(0.0f, 0, false);
            } else {
                this.activity.downloadBar.setProgress(-1.0f, 0, false);
            }
            this.activity.downloadBar.refresh(true);
        }
        View view2 = this.activity.downloadButton;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.downloadButton.setIconVisibility(4);
            if (this.activity.downloadManager.getStatus() == 1) {
                this.activity.downloadButton.setProgress(0.0f, 0, false);
            } else {
                this.activity.downloadButton.setProgress(-1.0f, 0, false);
            }
            this.activity.downloadButton.refresh();
        }
    }

    @Override
    public final void onResume() {
        View view = this.activity.downloadBar;
        if (view != null && view.getVisibility() == 0) {
            this.activity.downloadBar.setIconVisibility(0);
            // Both views take -1 progress with the third argument true, unlike onStop, which sets
            // 0 and false.
            this.activity.downloadBar.setProgress(-1.0f, 0, true);
            this.activity.downloadBar.refresh(false);
        }
        View view2 = this.activity.downloadButton;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.downloadButton.setIconVisibility(0);
            this.activity.downloadButton.setProgress(-1.0f, 0, true);
            this.activity.downloadButton.refresh();
        }
    }

    /**
     * i is a percentage from 0 to 100, scaled the same way as in syncProgress.
     */
    @Override
    public final void onProgressChanged(int i) {
        DownloadManager downloadManager = this.activity.downloadManager;
        boolean z;
        // animate only in status 3
        if (downloadManager != null && downloadManager.getStatus() == 3) {
            z = true;
        } else {
            z = false;
        }
        View view = this.activity.downloadBar;
        if (view != null && view.getVisibility() == 0) {
            this.activity.downloadBar.setProgress((i * 1.0f) / 100.0f, 0, z);
            this.activity.downloadBar.refresh(false);
        }
        View view2 = this.activity.downloadButton;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.downloadButton.setProgress((i * 1.0f) / 100.0f, 0, z);
            this.activity.downloadButton.refresh();
        }
    }
}
