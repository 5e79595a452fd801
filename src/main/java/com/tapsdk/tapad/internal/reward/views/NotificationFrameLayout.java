/*
 * Timed notification panel: scheduleShow posts a show task and a hide task on the view's own
 * message queue. A tap cancels the pending hide, hides the panel and reports the click and then
 * the close, and detaching drops both pending tasks.
 */
package com.tapsdk.tapad.internal.reward.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.NotificationConfig;

/**
 * In-page notification of an ad: it appears 3 seconds after scheduleShow and hides again 5
 * seconds later. A tap hides it and tells both listeners.
 */
public class NotificationFrameLayout extends FrameLayout {

    public interface OnNotificationClickListener {
        void onClick();
    }

    public interface OnNotificationCloseListener {
        void onNotificationClosed();
    }

    public NotificationConfig config;
    public OnNotificationCloseListener callback;
    public OnNotificationClickListener clickListener;
    public final Runnable showTask = () -> setVisibility(View.VISIBLE);
    public final Runnable hideTask = () -> setVisibility(View.GONE);

    public NotificationFrameLayout(Context context) {
        this(context, null);
    }

    public NotificationFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> {
            removeCallbacks(hideTask);
            setVisibility(View.GONE);
            if (clickListener != null) {
                clickListener.onClick();
            }
            if (callback != null) {
                callback.onNotificationClosed();
            }
        });
    }

    public final void scheduleShow() {
        // Both delays count from the same call, so the panel stays visible for 8000 - 3000 = 5000
        // ms. Each call posts another pair of tasks.
        postDelayed(showTask, 3000L);
        postDelayed(hideTask, 8000L);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pending tasks are removed so they do not run on a view that has left its window.
        removeCallbacks(showTask);
        removeCallbacks(hideTask);
        super.onDetachedFromWindow();
    }
}
