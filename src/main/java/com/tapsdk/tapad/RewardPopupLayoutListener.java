/*
 * Waits for a laid-out view to get a non-zero size, then hands the hand view, text view and
 * container to the dialog fragment to attach.
 */
package com.tapsdk.tapad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tapsdk.tapad.internal.reward.views.RewardDialogFragment;
import com.tapsdk.tapad.internal.reward.views.RewardPopupHandView;

public final class RewardPopupLayoutListener implements View.OnLayoutChangeListener {

    public final RewardDialogFragment controller;
    public final TextView textView;
    /**
     * Only the element at index 0 is used. It is the listener removed from the text view once
     * sizing succeeds.
     */
    public final View.OnLayoutChangeListener[] listeners;
    public final RewardPopupHandView handView;
    public final ViewGroup container;

    public RewardPopupLayoutListener(
            ViewGroup container,
            TextView textView,
            RewardPopupHandView handView,
            RewardDialogFragment controller,
            View.OnLayoutChangeListener[] listeners
    ) {
        this.controller = controller;
        this.textView = textView;
        this.listeners = listeners;
        this.handView = handView;
        this.container = container;
    }

    @Override
    public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // wait until the text view has a real size
        if (right > left && bottom > top) {
            // The listener is removed before the attach call. If that slot holds this listener,
            // later layout passes do not attach again.
            textView.removeOnLayoutChangeListener(listeners[0]);
            controller.attachHandView(handView, textView, container);
        }
    }
}
