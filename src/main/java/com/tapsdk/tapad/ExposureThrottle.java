/*
 * Rate limiter that lets one call through per second.
 */
package com.tapsdk.tapad;

/**
 * Lets an action through at most once a second (a click, the overlay's action).
 */
public final class ExposureThrottle {
    private static final long INTERVAL_MS = 1000L;

    public long lastTime;

    public synchronized boolean tryAcquire() {
        long now = System.currentTimeMillis();
        // lastTime starts at 0, so the first call passes: calls at t and t+400 ms give true then
        // false, and t+1000 gives true again; rejected calls do not move the window.
        if (now - lastTime < INTERVAL_MS) {
            return false;
        }
        lastTime = now;
        return true;
    }
}
