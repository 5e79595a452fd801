/*
 * Background HandlerThread that queues tracking events for TrackerHandler. Events sent before the
 * looper is ready are dropped.
 */
package com.tapsdk.tapad;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.HashMap;

public final class TrackerThread extends HandlerThread {

    public TrackerHandler handler;

    public TrackerThread() {
        // Priority 5 is passed to HandlerThread as the thread's priority.
        super("TapADTracker_Thread", 5);
    }

    @Override
    public void onLooperPrepared() {
        super.onLooperPrepared();
        // The handler exists only after the looper is prepared on the new thread.
        handler = new TrackerHandler(getLooper());
    }

    public void track(String eventName, HashMap params) {
        Handler handler = this.handler;
        // Returns without queuing the event until onLooperPrepared has run.
        if (handler == null) {
            return;
        }
        // Message code 1 carries the event name and parameters as a PendingEvent.
        Message msg = Message.obtain(handler, 1, new AdSdkCore.PendingEvent(eventName, params));
        handler.sendMessage(msg);
    }
}
