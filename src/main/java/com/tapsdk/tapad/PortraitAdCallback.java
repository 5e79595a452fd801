/*
 * Relays video playback events from a player listener to a portrait stub activity, updating its
 * banners, paused-button layout, play state and reward flow. Every callback ends by asking the
 * activity to refresh its views, and most also refresh its controls. Start, pause, resume and
 * replay show the progress bars of both banners, while end hides them. The activity's fields are
 * read and written directly, so each callback expects the activity's views to be in place or null.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.tapsdk.tapad.internal.ui.views.banner.NewRewardCompleteBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.video.ControlPausedButtonFrameLayout;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

public final class PortraitAdCallback implements DownloadManager.VideoPlaybackListener {
    /**
     * Activity whose views and flags every callback reads and updates through its static helpers.
     */
    public final Stub_Standard_Portrait_Activity activity;
    /**
     * Ad passed into the banner event that onPlayStart reports.
     */
    public final AdInfo info;

    @Override
    public final void onPlayStop() {
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
        Stub_Standard_Portrait_Activity.refreshControls(this.activity);
    }

    @Override
    public final void onProgress(int n) {
        Stub_Standard_Portrait_Activity.updatePlayState(this.activity, 0, (float) n * 1.0f / 100.0f, false);
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
    }

    @Override
    public final void onPlayStart() {
        NewRewardLandscapeBannerView portraitBanner = this.activity.landscapeBanner;
        if (portraitBanner != null) {
            portraitBanner.progressBar.setVisibility(View.VISIBLE);
        }
        NewRewardCompleteBannerView completeBanner = this.activity.completeBanner;
        if (completeBanner != null) {
            completeBanner.progressBar.setVisibility(View.VISIBLE);
        }
        // Same play-state arguments as onPlayResume, so a resumed video looks the same as a
        // started one.
        Stub_Standard_Portrait_Activity.updatePlayState(this.activity, 8, 1.0f, true);
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
        this.activity.adController.report(new AdConfig.BannerEventInfo(this.info));
        Stub_Standard_Portrait_Activity.refreshControls(this.activity);
    }

    @Override
    public final void onPlayPause() {
        NewRewardLandscapeBannerView portraitBanner = this.activity.landscapeBanner;
        if (portraitBanner != null) {
            portraitBanner.progressBar.setVisibility(View.VISIBLE);
        }
        NewRewardCompleteBannerView completeBanner = this.activity.completeBanner;
        if (completeBanner != null) {
            completeBanner.progressBar.setVisibility(View.VISIBLE);
        }
        Stub_Standard_Portrait_Activity.updatePlayState(this.activity, 8, 0.0f, false);
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
        Stub_Standard_Portrait_Activity.refreshControls(this.activity);
    }

    @Override
    public final void onPlayResume() {
        NewRewardLandscapeBannerView portraitBanner = this.activity.landscapeBanner;
        if (portraitBanner != null) {
            portraitBanner.progressBar.setVisibility(View.VISIBLE);
        }
        NewRewardCompleteBannerView completeBanner = this.activity.completeBanner;
        if (completeBanner != null) {
            completeBanner.progressBar.setVisibility(View.VISIBLE);
        }
        Stub_Standard_Portrait_Activity.updatePlayState(this.activity, 8, 1.0f, true);
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
        Stub_Standard_Portrait_Activity.refreshControls(this.activity);
    }

    @Override
    public final void onPlayEnd() {
        NewRewardLandscapeBannerView portraitBanner = this.activity.landscapeBanner;
        if (portraitBanner != null) {
            portraitBanner.progressBar.setVisibility(View.GONE);
        }
        NewRewardCompleteBannerView completeBanner = this.activity.completeBanner;
        if (completeBanner != null) {
            completeBanner.progressBar.setVisibility(View.GONE);
        }
        Stub_Standard_Portrait_Activity.updatePlayState(this.activity, 0, 0.0f, false);
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
        // The flag is set before showRewardPopup runs, so the reward flow is checked at most once
        // per activity, even if playback ends again.
        if (!this.activity.rewardFlowChecked) {
            this.activity.rewardFlowChecked = true;
            this.activity.showRewardPopup();
        }
        ControlPausedButtonFrameLayout buttonFrameLayout = this.activity.pausedButtonLayout;
        if (buttonFrameLayout != null) {
            // When playback ends, the paused layout takes the portrait banner's interaction text
            // if that banner exists, and leaves the paused state.
            NewRewardLandscapeBannerView endBanner = this.activity.landscapeBanner;
            if (endBanner != null) {
                buttonFrameLayout.setInteractionText(endBanner.actionButton.getText());
            }
            this.activity.pausedButtonLayout.setPausedState(false);
        }
    }

    @Override
    public final void onPlayReplay() {
        NewRewardLandscapeBannerView portraitBanner = this.activity.landscapeBanner;
        if (portraitBanner != null) {
            portraitBanner.progressBar.setVisibility(View.VISIBLE);
        }
        NewRewardCompleteBannerView completeBanner = this.activity.completeBanner;
        if (completeBanner != null) {
            completeBanner.progressBar.setVisibility(View.VISIBLE);
        }
        Stub_Standard_Portrait_Activity.updatePlayState(this.activity, 0, -1.0f, true);
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
        Stub_Standard_Portrait_Activity.refreshControls(this.activity);
    }

    @Override
    public final void onClose() {
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
        Stub_Standard_Portrait_Activity.refreshControls(this.activity);
    }

    public PortraitAdCallback(Stub_Standard_Portrait_Activity activity, AdInfo info) {
        this.activity = activity;
        this.info = info;
    }
}
