/*
 * Dismiss handler for the reminder popup: closes the owner's dialogs, reports reminder activation,
 * then notifies the listener and reports the popup dismissal.
 */
package com.tapsdk.tapad;

import android.content.DialogInterface;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class ReminderDismissListener implements DialogInterface.OnDismissListener {
    public final ApkOpenDialogManager owner;
    public final AdInfo adInfo;
    public final ApkOpenDialogManager.DialogListener callback;
    public final long openTime;
    public final String pageId;
    public final String position;
    public final String channel;
    public final String sourceId;

    /**
     * The adId argument is stored as position.
     */
    public ReminderDismissListener(ApkOpenDialogManager owner, AdInfo adInfo, ApkOpenDialogManager.DialogListener callback, String pageId, String sourceId, String channel, String adId, long openTime) {
        this.owner = owner;
        this.openTime = openTime;
        this.adInfo = adInfo;
        this.callback = callback;
        this.pageId = pageId;
        this.position = adId;
        this.channel = channel;
        this.sourceId = sourceId;
    }

    @Override
    public void onDismiss(DialogInterface arg2) {
        owner.dismissAll();

        // Sets the action value in the owner's shared extras before the monitor URLs are reported
        // with them.
        owner.reminderExtras.put("__REMINDER_ACTIVATION_ACTION__", String.valueOf(3));
        MonitorUrlReporter.report(adInfo.reminderActivationMonitorUrls, owner.reminderExtras);

        if (callback != null) {
            callback.onDismiss();
        }
        // The duration is the time shown, from openTime to now. For example, opened at 1000 ms and
        // dismissed at 4500 ms gives 3500.
        AdSdkCore.getInstance().reportPopupDismiss(pageId, sourceId, channel, position, "close", System.currentTimeMillis() - openTime, null);
    }
}
