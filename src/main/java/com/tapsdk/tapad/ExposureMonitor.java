/*
 * Keeps simple counters for a banner: the attach time and the down touches.
 */
package com.tapsdk.tapad;

import android.view.MotionEvent;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * Watches a banner's time on screen and the touches it gets: how long it has been attached in
 * total, and where the last touch went down (view coordinates), which click reports can carry.
 */
public final class ExposureMonitor {
    public final AdInfo adInfo;
    public long attachedAt;
    public long attachedMillis;
    /**
     * -1 until the first down touch.
     */
    public float downX = -1;
    public float downY = -1;
    public int touchCount;

    public ExposureMonitor(AdInfo adInfo) {
        this.adInfo = adInfo;
    }

    public static ExposureMonitor create(AdInfo adInfo) {
        return new ExposureMonitor(adInfo);
    }

    public final void handleTouch(MotionEvent event) {
        // Only ACTION_DOWN counts; moves and ups change nothing.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            touchCount++;
        }
    }

    public final void onAttached() {
        // A second onAttached before a detach restarts the interval and drops the earlier part.
        attachedAt = System.currentTimeMillis();
    }

    public final void onDetached() {
        // A detach without an attach adds nothing, and neither does a second detach; e.g. attached
        // at 1000 and detached at 3500 adds 2500 ms.
        if (attachedAt > 0) {
            attachedMillis += System.currentTimeMillis() - attachedAt;
            attachedAt = 0;
        }
    }
}
