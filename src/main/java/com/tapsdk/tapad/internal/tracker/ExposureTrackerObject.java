/*
 * Holds one ad's exposure state and turns its bound view into monitor URL macros. trackExposure,
 * or bindView then reportExposure, reports viewUrls at most once per object and only while
 * enabled, guarded by an atomic flag. The view is held weakly, so a view that has been collected
 * reports with no view macros.
 */
package com.tapsdk.tapad.internal.tracker;

import android.graphics.Rect;
import android.view.View;

import com.tapsdk.tapad.MonitorUrlReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Exposure tracking of an ad; when enabled it replaces the plain view monitor report: the view
 * it is bound to, the URLs it reports once the ad is exposed, and the share of the view that
 * counts as exposed when the ad sets its own.
 */
public class ExposureTrackerObject {
    public boolean enabled;
    public final List<String> viewUrls = new ArrayList<>();
    /** URLs reported once the ad's exposure counts as valid. */
    public final List<String> validViewUrls = new ArrayList<>();
    public boolean validViewReported;
    public boolean hasCustomRatio;
    public int exposureRatio;
    /**
     * Weak, so the tracker does not keep a removed ad view alive.
     */
    public WeakReference<View> viewRef;
    public final AtomicBoolean reported = new AtomicBoolean(false);

    public void bindView(View view) {
        viewRef = view == null ? null : new WeakReference<>(view);
    }

    /** Binds the view and reports its exposure (once). */
    public void trackExposure(View view) {
        bindView(view);
        reportExposure();
    }

    /** Reports the exposure URLs once, with the bound view's size and visible part. */
    public void reportExposure() {
        // compareAndSet makes the once-only check atomic across threads; a call while disabled
        // does not use up the flag, so one report is still possible once enabled.
        if (!enabled || !reported.compareAndSet(false, true)) {
            return;
        }
        report(viewUrls, null, buildViewParams(viewRef == null ? null : viewRef.get()));
    }

    /** Fires the URLs with the given query params and the view's params as macros. */
    public void report(List<String> urls, Map<String, ?> params, Map<String, Object> viewParams) {
        HashMap<String, Object> all = new HashMap<>();
        if (params != null) {
            all.putAll(params);
        }
        if (viewParams != null) {
            // Put after params, so a view macro overrides a query param of the same name.
            all.putAll(viewParams);
        }
        MonitorUrlReporter.report(urls, all, null);
    }

    /** The view's width, height and visible percentage, as the monitor URLs' macros. */
    public static Map<String, Object> buildViewParams(View view) {
        HashMap<String, Object> params = new HashMap<>();
        if (view == null) {
            return params;
        }
        int width = view.getWidth();
        int height = view.getHeight();
        Rect visible = new Rect();
        // Visible area over full area in whole percent, computed in long and truncated; e.g. a
        // 1000x500 view with a 1000x250 visible rect gives 100*1000*250/500000 = 50. A view not
        // yet laid out, or one getGlobalVisibleRect reports hidden, gives 0.
        int percent = width > 0 && height > 0 && view.getGlobalVisibleRect(visible)
                ? (int) (100L * visible.width() * visible.height() / ((long) width * height)) : 0;
        params.put("__VIEW_WIDTH__", width);
        params.put("__VIEW_HEIGHT__", height);
        params.put("__VISIBLE_PERCENT__", percent);
        return params;
    }
}
