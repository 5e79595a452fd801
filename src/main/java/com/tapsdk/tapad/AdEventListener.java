/*
 * Shows a short toast for each download start, pause, completion and error of an ad, on the
 * activity that started it. Progress and install events are received but show nothing.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.widget.Toast;

import com.game.usdk.plugin.ad.tapadn.R;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;

/**
 * The ad screen's download events: tells the user, on the screen that started it, that the
 * ad's app is downloading, has downloaded or failed to.
 */
public final class AdEventListener implements AdConfig.BannerEventListener {
    /**
     * Weak so a pending download does not keep a closed screen alive; a collected or finishing
     * activity gets no toast.
     */
    public final WeakReference<Activity> activityRef;
    public final AdInfo adInfo;

    public AdEventListener(Activity activity, AdInfo adInfo) {
        this.activityRef = new WeakReference<>(activity);
        this.adInfo = adInfo;
    }

    @Override
    public void onDownloadStart() {
        show(R.string.tapad_banner_new_download);
    }

    @Override
    public void onDownloadProgress(int progress) {
    }

    @Override
    public void onDownloadPause() {
        show(R.string.tapad_dirichlet_download_paused);
    }

    @Override
    public void onDownloadComplete() {
        show(R.string.tapad_download_complete);
    }

    @Override
    public void onDownloadError() {
        show(R.string.tapad_download_error);
    }

    @Override
    public void onInstalled() {
    }

    private void show(int textId) {
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Toasts must be made on the UI thread; runOnUiThread runs the code at once when already
        // on that thread and posts it otherwise.
        activity.runOnUiThread(() -> Toast.makeText(activity, textId, Toast.LENGTH_SHORT).show());
    }
}
