/*
 * Mirrors download state callbacks onto the two progress views of a
 * Stub_Playable_Portrait_Activity, banner and floatingBanner. Each callback repeats the same step
 * for both views, and every callback except onPause touches a view only when it is non-null and
 * VISIBLE. Progress is passed as a 0 to 1 fraction converted from a percentage, or -1 for the
 * reset, close and some pause cases. The banner's refresh takes a boolean while the floating
 * banner's takes none, and several callbacks read the activity's adConfig state to choose the
 * value.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Portrait_Activity;

/**
 * Holds the activity and ad it reports for; every view update reads the activity's fields at call
 * time, so views swapped or hidden later are picked up.
 */
public final class PlayablePortraitListener implements DownloadManager.DownloadStateListener {
    public final Stub_Playable_Portrait_Activity activity;
    public final AdInfo adInfo;

    public PlayablePortraitListener(Stub_Playable_Portrait_Activity activity, AdInfo adInfo) {
        this.activity = activity;
        this.adInfo = adInfo;
    }

    @Override
    public final void onStart() {
        // adConfig may be null here; progress then starts at 0 instead of throwing.
        AdConfig downloadManager = this.activity.adConfig;
        int progress;
        if (downloadManager != null) {
            progress = downloadManager.getProgress();
        } else {
            progress = 0;
        }
        View view = this.activity.banner;
        // 0 is View.VISIBLE, so hidden or gone views are skipped.
        if (view != null && view.getVisibility() == 0) {
            // The percentage becomes a fraction; multiplying by 1.0f makes the division float, so
            // 40 gives 0.4f rather than 0.
            this.activity.banner.updateProgress((progress * 1.0f) / 100.0f, 0, true);
            this.activity.banner.refresh(false);
        }
        View view2 = this.activity.floatingBanner;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.floatingBanner.updateProgress((progress * 1.0f) / 100.0f, 0, true);
            this.activity.floatingBanner.refresh();
        }
    }

    @Override
    public final void onComplete() {
        View view = this.activity.banner;
        if (view != null && view.getVisibility() == 0) {
            this.activity.banner.setActionVisibility(0);
            // Completed downloads show full progress with 8 as the second argument and true as the
            // third.
            this.activity.banner.updateProgress(1.0f, 8, true);
            this.activity.banner.refresh(false);
        }
        View view2 = this.activity.floatingBanner;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.floatingBanner.setActionVisibility(0);
            this.activity.floatingBanner.updateProgress(1.0f, 8, true);
            this.activity.floatingBanner.refresh();
        }
        // Unlike onStart, this requires adConfig to be set.
        this.activity.adConfig.dispatch(new AdConfig.BannerEventInfo(this.adInfo));
    }

    @Override
    public final void onPause() {
        // Only null checks apply here, so a view that is not VISIBLE still gets its progress
        // updated, and adConfig must not be null.
        Stub_Playable_Portrait_Activity activity = this.activity;
        if (activity.banner != null) {
            // State 1 resets the progress to 0; any other state passes -1.
            if (activity.adConfig.getState() == 1) {
                this.activity.banner.updateProgress(0.0f, 0, false);
            } else {
                this.activity.banner.updateProgress(-1.0f, 0, false);
            }
        }
        Stub_Playable_Portrait_Activity activity1 = this.activity;
        if (activity1.floatingBanner != null) {
            if (activity1.adConfig.getState() == 1) {
                this.activity.floatingBanner.updateProgress(0.0f, 0, false);
            } else {
                this.activity.floatingBanner.updateProgress(-1.0f, 0, false);
            }
        }
    }

    /**
     * Only redraws the visible views; progress values stay as they were.
     */
    public final void onResume() {
        View view = this.activity.banner;
        if (view != null && view.getVisibility() == 0) {
            this.activity.banner.refresh(false);
        }
        View view2 = this.activity.floatingBanner;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.floatingBanner.refresh();
        }
    }

    /**
     * Skipping shows the action and sets progress to 0 with false as the third argument.
     */
    public final void onSkip() {
        View view = this.activity.banner;
        if (view != null && view.getVisibility() == 0) {
            this.activity.banner.setActionVisibility(0);
            this.activity.banner.updateProgress(0.0f, 8, false);
            this.activity.banner.refresh(false);
        }
        View view2 = this.activity.floatingBanner;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.floatingBanner.setActionVisibility(0);
            this.activity.floatingBanner.updateProgress(0.0f, 8, false);
            this.activity.floatingBanner.refresh();
        }
    }

    public final void onClose() {
        View view = this.activity.banner;
        if (view != null && view.getVisibility() == 0) {
            // The banner's action becomes GONE (8) while the floating banner's becomes INVISIBLE
            // (4), keeping its layout space; the banner is also the only view refreshed with true.
            this.activity.banner.setActionVisibility(8);
            // adConfig must be non-null whenever the banner is visible.
            if (this.activity.adConfig.getState() == 1) {
                this.activity.banner.updateProgress(0.0f, 0, false);
            } else {
                this.activity.banner.updateProgress(-1.0f, 0, false);
            }
            this.activity.banner.refresh(true);
        }
        View view2 = this.activity.floatingBanner;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.floatingBanner.setActionVisibility(4);
            if (this.activity.adConfig.getState() == 1) {
                this.activity.floatingBanner.updateProgress(0.0f, 0, false);
            } else {
                this.activity.floatingBanner.updateProgress(-1.0f, 0, false);
            }
            this.activity.floatingBanner.refresh();
        }
    }

    @Override
    public final void onReset() {
        View view = this.activity.banner;
        if (view != null && view.getVisibility() == 0) {
            this.activity.banner.setActionVisibility(0);
            // Both views take -1 progress with the third argument true, unlike onSkip, which sets
            // 0 and false.
            this.activity.banner.updateProgress(-1.0f, 0, true);
            this.activity.banner.refresh(false);
        }
        View view2 = this.activity.floatingBanner;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.floatingBanner.setActionVisibility(0);
            this.activity.floatingBanner.updateProgress(-1.0f, 0, true);
            this.activity.floatingBanner.refresh();
        }
    }

    /**
     * i is a percentage from 0 to 100, scaled the same way as in onStart.
     */
    @Override
    public final void onProgress(int i) {
        // Null adConfig yields false, so progress still updates but with the third argument false.
        AdConfig downloadManager = this.activity.adConfig;
        boolean z;
        // animate only in status 3
        if (downloadManager != null && downloadManager.getState() == 3) {
            z = true;
        } else {
            z = false;
        }
        View view = this.activity.banner;
        if (view != null && view.getVisibility() == 0) {
            // The percentage conversion matches onStart, e.g. 75 gives 0.75f.
            this.activity.banner.updateProgress((i * 1.0f) / 100.0f, 0, z);
            this.activity.banner.refresh(false);
        }
        View view2 = this.activity.floatingBanner;
        if (view2 != null && view2.getVisibility() == 0) {
            this.activity.floatingBanner.updateProgress((i * 1.0f) / 100.0f, 0, z);
            this.activity.floatingBanner.refresh();
        }
    }
}
