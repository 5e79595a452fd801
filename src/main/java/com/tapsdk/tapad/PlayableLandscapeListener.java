/*
 * Mirrors download state changes onto the landscape playable activity's two progress banners: the
 * inline banner and the floating banner. Each callback touches only a banner that exists and, in
 * most callbacks, is visible. It sets that banner's progress, action visibility and a flag, then
 * refreshes it. Progress is passed as a fraction: a percent of 45 becomes 0.45f, 1f marks
 * completion, and -1f is used on reset and in the state branches other than 1. The activity's
 * adConfig state picks some of these values, and onComplete also sends a banner event carrying the
 * ad info.
 */
package com.tapsdk.tapad;

import android.view.View;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Playable_Landscape_Activity;

public final class PlayableLandscapeListener implements DownloadManager.DownloadStateListener {
    public final Stub_Playable_Landscape_Activity activity;
    public final AdInfo info;

    public PlayableLandscapeListener(Stub_Playable_Landscape_Activity activity,
                              AdInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onStart() {
        // The starting progress comes from adConfig when it is present, else 0; for example, 30
        // becomes 0.3f below.
        int progress = activity.adConfig != null ? activity.adConfig.getProgress() : 0;
        if(activity.banner != null && activity.banner.getVisibility() == View.VISIBLE){
            activity.banner.updateProgress(progress * 1.0f / 100, 0, true);
            activity.banner.refresh(false);
        }
        if(activity.floatingBanner != null && activity.floatingBanner.getVisibility() == View.VISIBLE){
            activity.floatingBanner.updateProgress(progress * 1.0f / 100, 0, true);
            activity.floatingBanner.refresh();
        }
    }

    @Override
    public void onComplete() {
        if(activity.banner != null && activity.banner.getVisibility() == View.VISIBLE){
            activity.banner.setActionVisibility(View.VISIBLE);
            activity.banner.updateProgress(1f, View.GONE, true);
            activity.banner.refresh(false);
        }
        if(activity.floatingBanner != null && activity.floatingBanner.getVisibility() == View.VISIBLE){
            activity.floatingBanner.setActionVisibility(View.VISIBLE);
            activity.floatingBanner.updateProgress(1f, View.GONE, true);
            activity.floatingBanner.refresh();
        }
        // The event is sent after both banners are updated; adConfig is dereferenced directly
        // here, so it must be non-null when a download completes.
        activity.adConfig.sendEvent(new AdConfig.BannerEventInfo(info));
    }

    @Override
    public void onPause() {
        // The inline banner is updated here even when it is hidden, unlike the floating banner
        // below.
        if(activity.banner != null) {
            // State 1 resets progress to 0f; any other state uses -1f.
            if(activity.adConfig.getState() == 1){
                activity.banner.updateProgress(0f, 0, false);
            }else{
                activity.banner.updateProgress(-1f, 0, false);
            }
        }
        if(activity.floatingBanner != null && activity.floatingBanner.getVisibility() == View.VISIBLE){
            if(activity.adConfig.getState() == 1){
                activity.floatingBanner.updateProgress(0f, 0, false);
            }else{
                activity.floatingBanner.updateProgress(-1f, 0, false);
            }
            activity.floatingBanner.refresh();
        }

    }

    /**
     * Only redraws the visible banners; progress and action visibility are left as they are.
     */
    public void onResume() {
        if(activity.banner != null && activity.banner.getVisibility() == View.VISIBLE){
            activity.banner.refresh(false);
        }
        if(activity.floatingBanner != null && activity.floatingBanner.getVisibility() == View.VISIBLE){
            activity.floatingBanner.refresh();
        }
    }

    /**
     * Shows the action and sets progress to 0f, passing View.GONE as the second argument and the
     * flag false, as onComplete does with 1f.
     */
    public void onSkip() {
        if(activity.banner != null && activity.banner.getVisibility() == View.VISIBLE){
            activity.banner.setActionVisibility(View.VISIBLE);
            activity.banner.updateProgress(0f, View.GONE, false);
            activity.banner.refresh(false);
        }
        if(activity.floatingBanner != null && activity.floatingBanner.getVisibility() == View.VISIBLE){
            activity.floatingBanner.setActionVisibility(View.VISIBLE);
            activity.floatingBanner.updateProgress(0f, View.GONE, false);
            activity.floatingBanner.refresh();
        }
    }

    /**
     * Hides the action, using GONE for the inline banner and INVISIBLE for the floating one, and
     * picks 0f or -1f by state as onPause does. This is the only place in the class where the
     * inline banner is refreshed with true.
     */
    public void onClose() {
        if(activity.banner != null && activity.banner.getVisibility() == View.VISIBLE){
            activity.banner.setActionVisibility(View.GONE);
            if(activity.adConfig.getState() == 1){
                activity.banner.updateProgress(0f, 0, false);
            }else{
                activity.banner.updateProgress(-1f, 0, false);
            }
            activity.banner.refresh(true);
        }
        if(activity.floatingBanner != null && activity.floatingBanner.getVisibility() == View.VISIBLE){
            activity.floatingBanner.setActionVisibility(View.INVISIBLE);
            if(activity.adConfig.getState() == 1){
                activity.floatingBanner.updateProgress(0f, 0, false);
            }else{
                activity.floatingBanner.updateProgress(-1f, 0, false);
            }
            activity.floatingBanner.refresh();
        }
    }

    /**
     * Returns both banners to -1f progress, with the flag on and the action visible.
     */
    @Override
    public void onReset() {
        if(activity.banner != null && activity.banner.getVisibility() == View.VISIBLE){
            activity.banner.setActionVisibility(View.VISIBLE);
            activity.banner.updateProgress(-1f, 0, true);
            activity.banner.refresh(false);
        }
        if(activity.floatingBanner != null && activity.floatingBanner.getVisibility() == View.VISIBLE){
            activity.floatingBanner.setActionVisibility(View.VISIBLE);
            activity.floatingBanner.updateProgress(-1f, 0, true);
            activity.floatingBanner.refresh();
        }
    }

    @Override
    public void onProgress(int percent) {
        // The third updateProgress argument is true only when adConfig is present and in state 3;
        // for example, percent 75 in state 3 gives 0.75f with the flag true.
        boolean isCta = activity.adConfig != null && activity.adConfig.getState() == 3;
        if(activity.banner != null && activity.banner.getVisibility() == View.VISIBLE){
            activity.banner.updateProgress(percent * 1.0f / 100, 0, isCta);
            activity.banner.refresh(false);
        }
        if(activity.floatingBanner != null && activity.floatingBanner.getVisibility() == View.VISIBLE){
            activity.floatingBanner.updateProgress(percent * 1.0f / 100, 0, isCta);
            activity.floatingBanner.refresh();
        }
    }
}
