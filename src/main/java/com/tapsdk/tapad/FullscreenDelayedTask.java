/*
 * Wraps an activity and, when run, builds a fresh FullscreenDecorTask and runs it at once, so both
 * paths apply the same finishing and window checks.
 */
package com.tapsdk.tapad;

import android.app.Activity;

/**
 * The same as FullscreenDecorTask, run from the main looper when the decor view could not take
 * it.
 */
public final class FullscreenDelayedTask implements Runnable {
    public final Activity activity;

    public FullscreenDelayedTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        new FullscreenDecorTask(activity).run();
    }
}
