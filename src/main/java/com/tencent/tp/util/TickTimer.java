/*
 * Ticks a listener once after period milliseconds, or every period milliseconds, by pairing a
 * Timer with a TickTask. The task posts to a TickHandler created on the constructing thread, so
 * that thread needs a Looper.
 */
package com.tencent.tp.util;

import java.util.Timer;

public class TickTimer {
    private TickTask task;
    private Timer timer;

    /**
     * Scheduling starts inside the constructor, so the first tick can come period ms later without
     * a separate start call.
     */
    public TickTimer(int tickId, int period, boolean once, TickTimer.TickListener listener) {
        TickHandler handler = new TickHandler(tickId, listener);
        this.timer = new Timer();
        this.task = new TickTask(handler);
        if (once) {
            this.timer.schedule(this.task, (long) period);
        } else {
            this.timer.schedule(this.task, (long) period, (long) period);
        }

    }

    public void cancel() {
    }

    public interface TickListener {
        void onTick(int tickId);
    }
}
