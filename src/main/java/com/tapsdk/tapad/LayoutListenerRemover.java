/*
 * Runnable that retries positioning a reward hand view against a text view inside a container.
 * Once the position update succeeds, it detaches the text view's layout listener.
 */
package com.tapsdk.tapad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tapsdk.tapad.internal.reward.views.RewardDialogFragment;
import com.tapsdk.tapad.internal.reward.views.RewardPopupHandView;

public final class LayoutListenerRemover implements Runnable {
    public final RewardDialogFragment checker;
    public final RewardPopupHandView handView;
    public final TextView textView;
    public final ViewGroup container;
    /**
     * Only element 0 is read, and only when run executes, not at construction.
     */
    public final View.OnLayoutChangeListener[] layoutListeners;

    public LayoutListenerRemover(ViewGroup container, TextView textView, RewardPopupHandView handView, RewardDialogFragment checker, View.OnLayoutChangeListener[] layoutListeners) {
        this.checker = checker;
        this.handView = handView;
        this.textView = textView;
        this.container = container;
        this.layoutListeners = layoutListeners;
    }

    /**
     * 位置计算成功后移除文本的布局监听
     */
    @Override
    public void run() {
        // When the update fails, the listener stays attached, so a later layout change can try
        // again.
        if (checker.updateHandPosition(handView, textView, container)) {
            textView.removeOnLayoutChangeListener(layoutListeners[0]);
        }
    }
}
