/*
 * Turns queued messages into recorded events on its looper's thread. Messages with another what,
 * or carrying something other than a PendingEvent, are ignored.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs on TrackerThread's looper: each tracked event (what 1) goes to AdSdkCore's record, in the
 * order it was sent.
 */
public final class TrackerHandler extends Handler {

    public TrackerHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && msg.obj instanceof AdSdkCore.PendingEvent) {
            AdSdkCore.PendingEvent event = (AdSdkCore.PendingEvent) msg.obj;
            // All records run on this one looper, so they happen one at a time and in the order
            // they were queued.
            AdSdkCore.getInstance().recordEvent(event.name, event.params);
        }
    }
}
