package com.tapsdk.tapad;

/**
 * Adds up how long a state stays running, using times supplied by the caller. The first call to
 * setState or initialize fixes the first state and start mark. Later calls treat a time earlier
 * than the last one as the last one, and on each change from running to stopped they add the span
 * since startMark to accumulated. A span still running is not counted. All methods lock on the
 * instance.
 */
public final class PausableClock {
    public long accumulated;
    public boolean initialized;
    public long lastTime;
    public boolean running;
    public long startMark;

    /**
     * 切换运行状态，并累计处于运行状态的时长
     */
    public final synchronized void setState(boolean shouldRun, long time) {
        // Time never moves backwards: an older time is raised to lastTime.
        long max = initialized ? Math.max(lastTime, time) : time;
        lastTime = max;
        if (!initialized) {
            initialize(shouldRun, max);
        } else if (running != shouldRun) {
            if (shouldRun) {
                startMark = max;
            } else {
                accumulated += Math.max(0L, max - startMark);
            }
            running = shouldRun;
        }
    }

    public final synchronized void initialize(boolean shouldRun, long time) {
        if (!initialized) {
            initialized = true;
            running = shouldRun;
            startMark = time;
            lastTime = time;
        }
    }
}
