/*
 * Keeps a BannerComponent's initiallyVisible flag in step with window attachment. On attach it
 * measures visibility again, reports it only when it changed, and calls onViewExposed when the
 * view is visible. On detach it reports hidden if the flag was set, clears the flag, and removes
 * any pending visibilityCheck from the view's queue.
 */
package com.tapsdk.tapad;

import android.view.View;

// 在 View 附着/分离时同步可见状态
public final class AttachStateListener implements View.OnAttachStateChangeListener {
    public final BannerComponent tracker;

    public AttachStateListener(BannerComponent tracker) {
        this.tracker = tracker;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        boolean visibleNow = BannerComponent.isViewVisible(v);
        if (visibleNow != tracker.initiallyVisible) {
            tracker.reportVisibility(visibleNow);
        }
        tracker.initiallyVisible = visibleNow;
        if (visibleNow) {
            tracker.onViewExposed(v);
        }
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {
        if (tracker.initiallyVisible) {
            tracker.reportVisibility(false);
        }
        tracker.initiallyVisible = false;
        v.removeCallbacks(tracker.visibilityCheck);
    }
}
