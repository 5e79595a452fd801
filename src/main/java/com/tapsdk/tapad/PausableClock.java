package com.tapsdk.tapad;

public final class PausableClock {
    public long accumulated;
    public boolean initialized;
    public long lastTime;
    public boolean running;
    public long startMark;

    /**
     * 切换运行状态，并累计处于运行状态的时长
     */
    public final synchronized void setState(boolean z, long j) {
        // Time never moves backwards: an older j is raised to lastTime.
        long max = initialized ? Math.max(lastTime, j) : j;
        lastTime = max;
        if (!initialized) {
            initialize(z, max);
        } else if (running != z) {
            if (z) {
                startMark = max;
            } else {
                // Example: start 1000, stop 4000 adds 3000. Repeating the current state changes
                // nothing.
                accumulated += Math.max(0L, max - startMark);
            }
            running = z;
        }
    }

    public final synchronized void initialize(boolean z, long j) {
        if (!initialized) {
            initialized = true;
            running = z;
            startMark = j;
            lastTime = j;
        }
    }
}
