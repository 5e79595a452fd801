/*
 * Reflects download state on a reward banner: each callback refreshes the banner and, when it has
 * an avatar view, updates that view's progress. Percentages are divided by 100, so 45 becomes
 * 0.45. Completion shows 1.0, errors and cancels show -1.0 and a reset shows 0.0, each passing 8
 * as the first argument. onRestartRequested dispatches a new start action.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ui.views.banner.NewRewardCompleteBannerView;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;
import com.tapsdk.tapad.model.entities.AdInfo;

public final class RewardBannerAnimationListener implements DownloadManager.DownloadStateListener {
    public final NewRewardCompleteBannerView bannerView;
    public final AdInfo adInfo;

    public RewardBannerAnimationListener(NewRewardCompleteBannerView view, AdInfo info) {
        this.bannerView = view;
        this.adInfo = info;
    }

    @Override
    public final void onStart() {
        this.bannerView.refreshState();
        NewRewardCompleteBannerView view = this.bannerView;
        if (view.avatarView != null) {
            AdConfig downloadController = view.downloadController;
            if (downloadController != null) {
                // onStart takes the percentage from the controller rather than from an argument,
                // and only when a controller exists.
                float percent = downloadController.getProgress() / 100.0f;
                boolean isPlaying = true;
                this.bannerView.avatarView.updateProgress(0, percent, isPlaying, 0);
            }
        }
    }

    @Override
    public final void onComplete() {
        this.bannerView.refreshState();
        AvatarSurfaceView avatar = this.bannerView.avatarView;
        if (avatar != null) {
            avatar.updateProgress(8, 1.0f, false, 0);
        }
    }

    @Override
    public final void onError() {
        this.bannerView.refreshState();
        AvatarSurfaceView avatar = this.bannerView.avatarView;
        if (avatar != null) {
            avatar.updateProgress(8, -1.0f, false, 0);
        }
    }

    @Override
    public final void onProgress(int downloadStatus) {
        NewRewardCompleteBannerView view = this.bannerView;
        if (view.avatarView != null) {
            float percent = downloadStatus / 100.0f;
            // The playing flag is true only while the controller state is 3. Unlike the other
            // callbacks, the banner is refreshed after the avatar update.
            boolean isPlaying = view.downloadController.getState() == 3;
            this.bannerView.avatarView.updateProgress(0, percent, isPlaying, 0);
        }
        this.bannerView.refreshState();
    }

    public final void onCanceled() {
        this.bannerView.refreshState();
        AvatarSurfaceView avatar = this.bannerView.avatarView;
        if (avatar != null) {
            avatar.updateProgress(8, -1.0f, false, 0);
        }
    }

    public final void onStarted() {
        this.bannerView.refreshState();
        AvatarSurfaceView avatar = this.bannerView.avatarView;
        if (avatar != null) {
            avatar.updateProgress(0, 0.0f, false, 0);
        }
    }

    public final void onRestartRequested() {
        this.bannerView.refreshState();
        // Restart dispatches a start action with the AdInfo given at construction.
        this.bannerView.downloadController.dispatch(new AdConfig.StartDownloadAction(this.adInfo));
    }

    @Override
    public final void onReset() {
        this.bannerView.refreshState();
        AvatarSurfaceView avatar = this.bannerView.avatarView;
        if (avatar != null) {
            avatar.updateProgress(8, 0.0f, false, 0);
        }
    }
}
