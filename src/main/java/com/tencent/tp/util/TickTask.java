/*
 * TimerTask that runs on the Timer's background thread and only posts an empty message to its
 * TickHandler, which moves the tick onto that handler's thread.
 */
package com.tencent.tp.util;

import android.os.Message;

import java.util.TimerTask;

class TickTask extends TimerTask {
    private TickHandler handler;

    public TickTask(TickHandler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        Message message = this.handler.obtainMessage();
        this.handler.sendMessage(message);
    }
}
