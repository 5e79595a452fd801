/*
 * Delivers each timer tick on the Looper thread where the handler was created, calling the
 * listener with the fixed tick id; message contents are ignored.
 */
package com.tencent.tp.util;

import android.os.Handler;
import android.os.Message;

class TickHandler extends Handler {
    private TickTimer.TickListener listener;
    private int tickId;

    public TickHandler(int tickId, TickTimer.TickListener listener) {
        this.tickId = tickId;
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message message) {
        this.listener.onTick(this.tickId);
    }
}
