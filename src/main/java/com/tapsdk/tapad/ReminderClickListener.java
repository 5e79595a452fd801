/*
 * Dialog confirm handler. It opens the installed app for the ad, reports the reminder-activation
 * monitor URLs, runs the optional callback, and reports a confirm/accept popup action with the
 * elapsed time.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.DialogInterface;

import com.tapsdk.tapad.model.entities.AdInfo;

public final class ReminderClickListener implements DialogInterface.OnClickListener {
    public final ApkOpenDialogManager host;
    public final boolean useDirectOpen;
    public final Activity activity;
    public final AdInfo adInfo;
    public final Runnable callback;
    public final String eventCategory;
    public final String eventAction;
    public final String eventLabel;
    public final String eventExtra;
    public final String eventSource;
    public final long startTime;

    public ReminderClickListener(ApkOpenDialogManager host, boolean useDirectOpen, Activity activity, AdInfo adInfo,
                          Runnable callback, String eventCategory, String eventAction, String eventLabel,
                          String eventExtra, String eventSource, long startTime) {
        this.host = host;
        this.useDirectOpen = useDirectOpen;
        this.activity = activity;
        this.adInfo = adInfo;
        this.callback = callback;
        this.eventCategory = eventCategory;
        this.eventAction = eventAction;
        this.eventLabel = eventLabel;
        this.eventExtra = eventExtra;
        this.eventSource = eventSource;
        this.startTime = startTime;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // useDirectOpen picks the direct helper. Otherwise the host's own open logic is used.
        if (useDirectOpen) {
            AdActionHelper.openInstalledApp(activity, adInfo);
        } else {
            ApkOpenDialogManager.openInstalledApp(host, activity, adInfo);
        }
        // This writes into the host's shared extras map, so the value stays for later reports too.
        // It must happen before report so this report includes it.
        host.reminderExtras.put("__REMINDER_ACTIVATION_ACTION__", "2");
        MonitorUrlReporter reporter = MonitorUrlReporter.InstanceHolder.INSTANCE;
        reporter.report(adInfo.reminderActivationMonitorUrls, host.reminderExtras);
        if (callback != null) {
            callback.run();
        }
        // The duration is measured in milliseconds since startTime, when this listener was created
        // by its caller.
        AdSdkCore.getInstance().reportPopupAction(eventCategory, eventAction, eventLabel, eventExtra, "confirm", eventSource, "accept", System.currentTimeMillis() - startTime, null);
    }
}
