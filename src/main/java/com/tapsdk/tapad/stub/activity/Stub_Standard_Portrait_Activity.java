/*
 * Adds portrait hooks to the standard reward video screen. Static helpers push play and download
 * state into the banner and end card views that the parent holds. Each helper does nothing while
 * its view is still null. A toast reports failed clicks.
 */
package com.tapsdk.tapad.stub.activity;

import android.widget.Toast;

import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;

/**
 * The reward video screen of ads rendered in portrait: the standard template of
 * Stub_Standard_Landscape_Activity, which picks its layout by the video's own shape, held in
 * portrait by its manifest entry.
 */
public class Stub_Standard_Portrait_Activity extends Stub_Standard_Landscape_Activity {
    /** Set once the end of playback has checked the reward flow. */
    public boolean rewardFlowChecked;

    /**
     * Shows the play state on the banner's avatar video: the progress's visibility, the progress
     * (0 to 1, -1 unknown) and whether it runs.
     */
    public static void updatePlayState(Stub_Standard_Portrait_Activity activity, int visibility, float progress,
                                       boolean running) {
        NewRewardLandscapeBannerView banner = activity.landscapeBanner;
        // Either the banner or its avatar view may be null. The play state is then dropped, not
        // queued for later.
        if (banner != null && banner.avatarView != null) {
            banner.avatarView.updateProgress(visibility, progress, running, banner.avatarMode == 0 ? 1 : 0);
        }
    }

    /** The banner's button shows the download's state again. */
    public static void refreshViews(Stub_Standard_Portrait_Activity activity) {
        // Null before the banner exists, so a refresh that arrives early is skipped.
        if (activity.landscapeBanner != null) {
            activity.landscapeBanner.refreshDownloadButton();
        }
    }

    /** The end card shows the download's state again. */
    public static void refreshControls(Stub_Standard_Portrait_Activity activity) {
        // Skipped while the end card has not been created.
        if (activity.completeBanner != null) {
            activity.completeBanner.refreshState();
        }
    }

    /** Tells the user why a click failed. */
    public void onInteractionEvent(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
