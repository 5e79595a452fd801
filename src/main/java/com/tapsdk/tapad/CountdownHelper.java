/*
 * Holds countdown state for subclasses: started and paused flags, a duration in milliseconds that
 * starts at zero, a label that is null here, and a public controller field this class does not
 * set.
 */
package com.tapsdk.tapad;

import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

// 倒计时辅助类，start/stop 由子类实现
public class CountdownHelper {

    public RewardCountdownController callback;
    public final AtomicBoolean started = new AtomicBoolean(false);
    
    public final AtomicBoolean paused;
    
    public long durationMs;
    public final TextView label;

    public CountdownHelper() {
        new AtomicBoolean(false);
        paused = new AtomicBoolean(false);
        durationMs = 0L;
        label = null;
    }

    public void start() {
        throw null;
    }
    
    public void stop() {
        throw null;
    }
}
