/*
 * Mirrors download state changes onto the banner's download button and avatar progress view.
 * onProgress updates only the avatar. Every other callback also refreshes the button. Each avatar
 * call passes 1 as the last argument when the banner's avatarMode is 0, otherwise 0.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.video.AvatarSurfaceView;

public final class BannerVideoListener implements DownloadManager.DownloadStateListener {
    public final NewRewardLandscapeBannerView banner;

    public BannerVideoListener(NewRewardLandscapeBannerView banner) {
        this.banner = banner;
    }

    @Override
    public final void onStart() {
        AdConfig manager = banner.downloadManager;
        // The manager reports progress out of 100, so 40 becomes 0.4. Without a manager the value
        // is 0.
        float per = manager != null ? manager.getProgress() / 100.0F : 0.0F;
        banner.refreshDownloadButton();
        AvatarSurfaceView avatarView = banner.avatarView;
        if (avatarView != null) {
            avatarView.updateProgress(0, per, true, banner.avatarMode == 0 ? 1 : 0);
        }
    }

    @Override
    public final void onPause() {
        banner.refreshDownloadButton();
        AvatarSurfaceView avatarView = banner.avatarView;
        if (avatarView != null) {
            // Pause, complete, error and release all send the same arguments: 8, progress -1 and
            // false.
            avatarView.updateProgress(8, -1.0F, false, banner.avatarMode == 0 ? 1 : 0);
        }
    }

    @Override
    public final void onComplete() {
        banner.refreshDownloadButton();
        AvatarSurfaceView avatarView = banner.avatarView;
        if (avatarView != null) {
            avatarView.updateProgress(8, -1.0F, false, banner.avatarMode == 0 ? 1 : 0);
        }
    }

    @Override
    public final void onError() {
        banner.refreshDownloadButton();
        AvatarSurfaceView avatarView = banner.avatarView;
        if (avatarView != null) {
            avatarView.updateProgress(8, -1.0F, false, banner.avatarMode == 0 ? 1 : 0);
        }
    }

    @Override
    public final void onReset() {
        banner.refreshDownloadButton();
        AvatarSurfaceView avatarView = banner.avatarView;
        if (avatarView != null) {
            // Reset sends 0 with zero progress and false.
            avatarView.updateProgress(0, 0.0F, false, banner.avatarMode == 0 ? 1 : 0);
        }
    }

    @Override
    public final void onRelease() {
        banner.refreshDownloadButton();
        AvatarSurfaceView avatarView = banner.avatarView;
        if (avatarView != null) {
            avatarView.updateProgress(8, -1.0F, false, banner.avatarMode == 0 ? 1 : 0);
        }
    }

    @Override
    public final void onProgress(int progress) {
        AdConfig manager = banner.downloadManager;
        // The paused flag is true only when the manager exists and its state equals 3. The
        // progress is scaled from 0–100 to 0–1.
        boolean paused = manager != null && manager.getState() == 3;
        float per = progress / 100.0F;
        AvatarSurfaceView avatarView = banner.avatarView;
        if (avatarView != null) {
            avatarView.updateProgress(0, per, paused, banner.avatarMode == 0 ? 1 : 0);
        }
    }
}
