/*
 * Tracks exposure of feed ad views for one activity by polling on the main looper. Views map
 * weakly to entries, so a collected view drops its entry. The check runnable sorts each entry into
 * shown or hidden, stamps shown ones with their screen position, hands both sets to the listener
 * and then reschedules itself. Polling starts with scheduleCheck. It stops by itself once no
 * entries are left, or when stopCheck or stop removes the pending run.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Watches the feed ad views of one activity: while any is registered it checks them every 300 ms
 * on the main thread and reports which are shown (at least their exposure ratio, in percent, of
 * the view on screen) and which are not.
 */
public final class ViewTrackerRegistry<T> {
    private static final long CHECK_INTERVAL_MS = 300L;

    public interface VisibilityListener<T> {
        void onVisibilityChanged(Set<ViewTrackerEntry<T>> shown, Set<ViewTrackerEntry<T>> hidden);
    }

    public final WeakReference<Activity> activityRef;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Weak keys: when a view is garbage collected, its entry disappears without an explicit
     * remove.
     */
    public final Map<View, ViewTrackerEntry<T>> entries = new WeakHashMap<>();
    public volatile VisibilityListener<T> visibilityListener;
    /**
     * True while a check is pending; it prevents posting the runnable twice.
     */
    private boolean checking;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            // Cleared first so the scheduleCheck at the end of this run can post the next one.
            checking = false;
            // With no entries the loop ends without rescheduling; a later scheduleCheck restarts
            // it.
            if (entries.isEmpty()) {
                return;
            }
            Set<ViewTrackerEntry<T>> shown = new HashSet<>();
            Set<ViewTrackerEntry<T>> hidden = new HashSet<>();
            for (ViewTrackerEntry<T> entry : entries.values()) {
                View view = entry.viewRef == null ? null : entry.viewRef.get();
                // Entries whose view reference is missing or cleared count as hidden. Example: a
                // 200x100 view with 200x40 on screen gives 40, which passes the default ratio of
                // 30.
                if (view != null && visiblePercent(view) >= entry.exposureRatio) {
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    // Shown entries get a fresh sort key from their on-screen position; the
                    // priority is always 0 here.
                    entry.sortKey = new SortKey(0, location[0], location[1]);
                    shown.add(entry);
                } else {
                    hidden.add(entry);
                }
            }
            // Read once into a local because the field is volatile and may change between the null
            // check and the call.
            VisibilityListener<T> listener = visibilityListener;
            if (listener != null) {
                // Both sets are full snapshots of this pass, not only the entries that changed
                // since the last one.
                listener.onVisibilityChanged(shown, hidden);
            }
            scheduleCheck();
        }
    };

    public ViewTrackerRegistry(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    private static int visiblePercent(View view) {
        if (!view.isShown() || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return 0;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return 0;
        }
        long visible = (long) rect.width() * rect.height();
        // Longs keep the area products from overflowing int. The result is truncated, so 39.9
        // percent counts as 39.
        return (int) (visible * 100 / ((long) view.getWidth() * view.getHeight()));
    }

    /** Starts the periodic check unless it runs already. */
    public void scheduleCheck() {
        // The activity is read through the weak reference, which yields null once the activity is
        // collected.
        if (!checking && !ActivityUtils.isInvalid(activityRef.get())) {
            checking = true;
            handler.postDelayed(check, CHECK_INTERVAL_MS);
        }
    }

    public void stopCheck() {
        handler.removeCallbacks(check);
        checking = false;
    }

    public void stop() {
        stopCheck();
    }

    public static final class SortKey {
        public final int priority;
        public final int x;
        public final int y;

        public SortKey(int priority, int x, int y) {
            this.priority = priority;
            this.x = x;
            this.y = y;
        }
    }

    /**
     * exposureRatio is a percent compared against visiblePercent. sortKey stays null until the
     * entry is first seen as shown.
     */
    public static final class ViewTrackerEntry<T> {
        public final T ad;
        public WeakReference<View> viewRef;
        public int exposureRatio = 30;
        public SortKey sortKey;

        public ViewTrackerEntry(T ad) {
            this.ad = ad;
        }
    }
}
