/*
 * Recomputes a banner view's visibility on each layout pass and reports changes to its
 * BannerComponent owner. A switch from hidden to visible starts exposure tracking, and becoming
 * hidden cancels the pending visibility check.
 */
package com.tapsdk.tapad;

import android.view.View;

public final class LayoutChangeListener implements View.OnLayoutChangeListener {

    public final BannerComponent owner;

    public LayoutChangeListener(BannerComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View v, int l, int t, int r, int b, int oldl, int oldt, int oldr, int oldb) {

        final boolean visibility = BannerComponent.isViewVisible(v);
        if (visibility != this.owner.initiallyVisible) {
            // 如果当前可见性与之前的可见性不一致，则上报状态
            this.owner.reportVisibility(visibility);
        }

        if (visibility) {
            // 由不可见变为可见时开始曝光检查
            if (!this.owner.initiallyVisible) {
                this.owner.onViewExposed(v);
            }
        } else {
            // Drops any visibilityCheck runnable still queued on this view, so it cannot fire
            // while the view is hidden.
            v.removeCallbacks(this.owner.visibilityCheck);
        }
        // Stored last, because the comparisons above need the previous value.
        this.owner.initiallyVisible = visibility;
    }
}
