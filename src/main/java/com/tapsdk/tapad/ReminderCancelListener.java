/*
 * Handles cancellation of the reminder dialog by closing all of the manager's dialogs, setting
 * activation action "3" in the manager's shared reminder extras, and reporting the ad's reminder
 * activation monitor URLs with those extras. It then notifies the optional dialog listener and
 * reports a popup dismiss with reason "close".
 */
package com.tapsdk.tapad;

import android.content.DialogInterface;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class ReminderCancelListener implements DialogInterface.OnCancelListener {
    public final ApkOpenDialogManager presenter;
    public final AdInfo adInfo;
    public final ApkOpenDialogManager.DialogListener callback;
    public final String dialogTag;
    public final String trackId;
    public final String pageKey;
    public final String adPosition;
    public final long showTimeMillis;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        presenter.dismissAll();
        // Written into the manager's shared map before the report call, so that call receives a
        // map already holding "3".
        presenter.reminderExtras.put("__REMINDER_ACTIVATION_ACTION__", "3");
        MonitorUrlReporter.report(adInfo.reminderActivationMonitorUrls, presenter.reminderExtras);
        if (callback != null) {
            callback.onDismiss();
        }
        // Elapsed time is measured from showTimeMillis; for example, shown at 1000 and cancelled
        // at 4500 gives 3500 ms.
        AdSdkCore.getInstance().reportPopupDismiss(dialogTag, trackId, pageKey, adPosition, "close",
                System.currentTimeMillis() - showTimeMillis, null);
    }

    public ReminderCancelListener(ApkOpenDialogManager presenter, AdInfo adInfo,
                                   ApkOpenDialogManager.DialogListener callback, String dialogTag,
                                   String trackId, String pageKey, String adPosition, long showTimeMillis) {
        this.presenter = presenter;
        this.adInfo = adInfo;
        this.callback = callback;
        this.dialogTag = dialogTag;
        this.trackId = trackId;
        this.pageKey = pageKey;
        this.adPosition = adPosition;
        this.showTimeMillis = showTimeMillis;
    }
}
