/*
 * Timer task that shows a notifier's notification only if the notifier's id is still among the
 * registered ones. A notifier removed before the timer fires shows nothing.
 */
package com.tapsdk.tapad;

import android.app.Notification;

import java.util.TimerTask;

/**
 * Posts a download notifier's final notification, if its id is still registered.
 */
public final class ShowNotificationTask extends TimerTask {
    public final DownloadNotifier notifier;
    public final Notification notification;

    public ShowNotificationTask(DownloadNotifier notifier, Notification notification) {
        this.notifier = notifier;
        this.notification = notification;
    }

    @Override
    public final void run() {
        // The id is matched among the map's values, not its keys, so the check scans every entry.
        if (DownloadNotifier.notificationIds.containsValue(notifier.notificationId)) {
            notifier.notificationManager.notify(notifier.notificationId, notification);
        }
    }
}
