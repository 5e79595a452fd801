package com.tapsdk.tapad;

import android.view.View;

import com.tapsdk.tapad.internal.ui.views.banner.NewRewardCompleteBannerView;
import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;
import com.tapsdk.tapad.internal.ui.views.video.ControlPausedButtonFrameLayout;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

/**
 * Routes the app download's events to the portrait activity. Each callback re-renders through
 * refreshViews, and most also through refreshControls.
 */
public final class PortraitAdCallback implements DownloadManager2.DownloadListener2 {
    public final Stub_Standard_Portrait_Activity activity;
    public final AdInfo info;

    public final void onPlayStop() {
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
        Stub_Standard_Portrait_Activity.refreshControls(this.activity);
    }

    @Override
    public final void onProgress(int n) {
        // The progress value is a percentage scaled to a 0–1 fraction, so 45 becomes 0.45.
        Stub_Standard_Portrait_Activity.updatePlayState(this.activity, 0, (float) n * 1.0f / 100.0f, false);
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
    }

    @Override
    public final void onComplete() {
        NewRewardLandscapeBannerView portraitBanner = this.activity.landscapeBanner;
        if (portraitBanner != null) {
            portraitBanner.progressBar.setVisibility(View.VISIBLE);
        }
        NewRewardCompleteBannerView completeBanner = this.activity.completeBanner;
        if (completeBanner != null) {
            completeBanner.progressBar.setVisibility(View.VISIBLE);
        }
        // Completion and onPlayResume pass the same state. Pause differs only in its 0.0 fraction
        // and false flag.
        Stub_Standard_Portrait_Activity.updatePlayState(this.activity, 8, 1.0f, true);
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
        // The completed download is handed on for install, with the ad info given at construction.
        this.activity.adController.dispatch(new AdConfig.BannerEventInfo(this.info));
        Stub_Standard_Portrait_Activity.refreshControls(this.activity);
    }

    @Override
    public final void onPause() {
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

    public final void onPlayEnd() {
        NewRewardLandscapeBannerView portraitBanner = this.activity.landscapeBanner;
        if (portraitBanner != null) {
            // Progress bars are hidden only when playback ends. Completion, pause, resume and
            // reset all show them again.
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
            // and leaves the paused state.
            buttonFrameLayout.setInteractionText(this.activity.landscapeBanner.actionButton.getText());
            this.activity.pausedButtonLayout.setPausedState(false);
        }
    }

    @Override
    public final void onReset() {
        NewRewardLandscapeBannerView portraitBanner = this.activity.landscapeBanner;
        if (portraitBanner != null) {
            portraitBanner.progressBar.setVisibility(View.VISIBLE);
        }
        NewRewardCompleteBannerView completeBanner = this.activity.completeBanner;
        if (completeBanner != null) {
            completeBanner.progressBar.setVisibility(View.VISIBLE);
        }
        // Reset passes -1.0f rather than a 0–1 fraction.
        Stub_Standard_Portrait_Activity.updatePlayState(this.activity, 0, -1.0f, true);
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
        Stub_Standard_Portrait_Activity.refreshControls(this.activity);
    }

    public final void onClose() {
        Stub_Standard_Portrait_Activity.refreshViews(this.activity);
        Stub_Standard_Portrait_Activity.refreshControls(this.activity);
    }

    public PortraitAdCallback(Stub_Standard_Portrait_Activity activity, AdInfo info) {
        this.activity = activity;
        this.info = info;
    }
}
