/*
 * Captures at construction everything the reminder dialog's confirm button needs, so the click
 * handler looks nothing up: the dialog owner, the ad, an optional follow-up, the popup report
 * fields and the start time for latency. The owner's reminderExtras map is shared and is written
 * on each click.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.DialogInterface;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Confirm button click listener for reminder dialog.
 */
public final class ReminderClickListener2 implements DialogInterface.OnClickListener {
    public final ApkOpenDialogManager owner;
    /**
     * True opens the app through AdActionHelper directly; false goes through the owner's own
     * opener.
     */
    public final boolean directOpen;
    public final Activity activity;
    public final AdInfo adInfo;
    public final Runnable onConfirm;
    public final String spaceId;
    public final String adType;
    public final String requestId;
    public final String trackId;
    public final String actionSource;
    /**
     * Start time in epoch milliseconds; the accept report subtracts it from the current time.
     */
    public final long clickTimeMs;

    public ReminderClickListener2(ApkOpenDialogManager owner, boolean directOpen, Activity activity,
                           AdInfo adInfo, Runnable onConfirm,
                           String spaceId, String adType, String requestId, String trackId,
                           String actionSource, long clickTimeMs) {
        this.owner = owner;
        this.directOpen = directOpen;
        this.activity = activity;
        this.adInfo = adInfo;
        this.onConfirm = onConfirm;
        this.spaceId = spaceId;
        this.adType = adType;
        this.requestId = requestId;
        this.trackId = trackId;
        this.actionSource = actionSource;
        this.clickTimeMs = clickTimeMs;
    }

    /**
     * Opens the app, reports activation, runs onConfirm, then reports the
     * accept. Latency is taken at the end, so it includes opening the app and onConfirm; a click
     * at 1000 ms reported at 1350 ms gives 350.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (directOpen) {
            AdActionHelper.openInstalledApp(activity, adInfo);
        } else {
            ApkOpenDialogManager.openInstalledApp(owner, activity, adInfo);
        }
        // The activation action goes into the owner's shared extras before reporting so the
        // monitor URLs receive it, and it stays in that map afterwards.
        owner.reminderExtras.put("__REMINDER_ACTIVATION_ACTION__", "2");
        MonitorUrlReporter.report(adInfo.reminderActivationMonitorUrls, owner.reminderExtras);
        // Optional; null skips it.
        if (onConfirm != null) onConfirm.run();
        AdSdkCore.getInstance().reportPopupAction(
                spaceId, adType, requestId, trackId,
                "confirm", actionSource, "accept",
                System.currentTimeMillis() - clickTimeMs, null);
    }
}
