/*
 * One-shot listener that, once the feed video container is attached to a window, binds the feed
 * ad's overlay to its hosting activity.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.internal.feed.views.FeedAdVideoView;

public final class FeedVideoAttachListener implements View.OnAttachStateChangeListener {
    public final FeedAdImpl feedAd;
    public final ViewGroup container;

    public FeedVideoAttachListener(FeedAdImpl feedAd, FeedAdVideoView container) {
        this.feedAd = feedAd;
        this.container = container;
    }

    @Override
    public final void onViewAttachedToWindow(View view) {
        // Posted so the check runs after attachment completes; an existing overlay, or a missing
        // or finishing activity, leaves the overlay unbound.
        view.post(() -> {
            if (feedAd.overlayDialog != null) {
                return;
            }
            Activity feedActivity = ActivityUtils.findActivity(feedAd.contextRef.get());
            if (feedActivity != null && !feedActivity.isFinishing()) {
                feedAd.bindOverlay(feedActivity, container);
            }
        });
        // Removing itself right away means later re-attachments do not bind again.
        container.removeOnAttachStateChangeListener(this);
    }

    @Override
    public final void onViewDetachedFromWindow(View view) {
    }
}
