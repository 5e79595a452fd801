/*
 * Responds to layout changes on a view by recomputing whether it is shown. It starts or stops the
 * banner's ShakeInteraction only when that state differs from the owner's stored bound flag.
 */
package com.tapsdk.tapad;

import android.view.View;

/**
 * 布局发生变化时重新判断视图是否可见，并据此启动或停止交互引导。
 */
public final class VisibilityChangeListener implements View.OnLayoutChangeListener {
    public final BannerComponent owner;

    public VisibilityChangeListener(BannerComponent owner) {
        this.owner = owner;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        boolean bound = v.getVisibility() == View.VISIBLE && v.isShown();
        // Comparing against the stored flag means repeated layout passes with unchanged visibility
        // do nothing.
        if (bound == owner.bound) return;
        owner.bound = bound;
        try {
            ShakeInteraction guide = owner.interactionGuide;
            if (guide == null) return;
            if (bound) {
                guide.startInteraction(owner.adInfo);
                // Sensors are synced only after startInteraction and only when interaction is
                // enabled.
                if (owner.interactionGuide.interactionEnabled) {
                    owner.interactionGuide.syncSensors();
                }
            } else {
                guide.stopInteraction();
            }
        } catch (Throwable ignored) {
        }
    }
}
