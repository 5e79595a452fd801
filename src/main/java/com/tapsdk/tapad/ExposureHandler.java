/*
 * Polls one view on the main thread every 200 ms until it counts as a valid exposure. The check
 * runnable measures how long the view has stayed fully visible without a break and calls reportNow
 * after a second. reportNow can also be called directly. reportNow stops the polling, lets every
 * attached tracker report and then runs the callback, and reported makes all of this happen once.
 */
package com.tapsdk.tapad;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.tapsdk.tapad.internal.tracker.ExposureTrackerObject;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches one ad view for a valid exposure: once the view has been fully on screen for a second
 * (or the owner reports it at once), the owner's callback runs and the exposure trackers report,
 * both only once.
 */
public final class ExposureHandler {
    private static final long CHECK_INTERVAL_MS = 200L;
    private static final long VALID_DURATION_MS = 1000L;

    /**
     * Held weakly so a removed view can be collected; once it is gone, check returns without
     * rescheduling and the polling stops.
     */
    public final WeakReference<View> viewRef;
    public final Runnable onValidExposure;
    public final List<ExposureTrackerObject> trackers = new CopyOnWriteArrayList<>();
    /**
     * Main-looper handler, so check always runs on the UI thread, where view state can be read.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public boolean reported;
    /**
     * 0 means the view is not currently fully visible; set on the first fully visible tick.
     */
    private long visibleSince;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            View view = viewRef.get();
            if (reported || view == null) {
                return;
            }
            if (isFullyVisible(view)) {
                long now = System.currentTimeMillis();
                if (visibleSince == 0L) {
                    visibleSince = now;
                } else if (now - visibleSince >= VALID_DURATION_MS) {
                    reportNow();
                    return;
                }
            } else {
                visibleSince = 0L;
            }
            // Rescheduled only while unreported and not yet visible long enough.
            handler.postDelayed(this, CHECK_INTERVAL_MS);
        }
    };

    public ExposureHandler(View view, Runnable onValidExposure) {
        this.viewRef = new WeakReference<>(view);
        this.onValidExposure = onValidExposure;
        startTracking();
    }

    private static boolean isFullyVisible(View view) {
        Rect rect = new Rect();
        // Areas are compared as long so large views cannot overflow int; the visible rect covers
        // the view's full area only when no part is clipped.
        return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0
                && view.getGlobalVisibleRect(rect)
                && (long) rect.width() * rect.height() >= (long) view.getWidth() * view.getHeight();
    }

    public void addTracker(ExposureTrackerObject tracker) {
        if (tracker != null) {
            // Bound to the view as it is now, which is null once it has been collected; a tracker
            // added after reporting never reports.
            tracker.bindView(viewRef.get());
            trackers.add(tracker);
        }
    }

    public void startTracking() {
        // Removing any pending check first means a restart never runs two polling loops, and the
        // visible time starts over.
        handler.removeCallbacks(check);
        visibleSince = 0L;
        handler.post(check);
    }

    /** Counts the exposure as valid now: the callback runs and each tracker reports. */
    public void reportNow() {
        if (reported) {
            return;
        }
        // Set before any work, so a repeated or nested call returns early.
        reported = true;
        stop();
        for (ExposureTrackerObject tracker : trackers) {
            tracker.reportExposure();
        }
        if (onValidExposure != null) {
            onValidExposure.run();
        }
    }

    public void stop() {
        handler.removeCallbacks(check);
    }
}
