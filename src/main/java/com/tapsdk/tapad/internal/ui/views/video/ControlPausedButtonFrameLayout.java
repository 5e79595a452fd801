/*
 * Centres a hidden play button in a frame and shows or hides it together with an optional bubble
 * view supplied from outside. isPaused mirrors the last visibility set, and setPausedState simply
 * calls setPausedVisible.
 */
package com.tapsdk.tapad.internal.ui.views.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The paused-state control over a reward video: a play button, and the bubble that shows with it.
 */
public class ControlPausedButtonFrameLayout extends FrameLayout {
    public final TextView pausedButton;
    public View bubbleView;
    public boolean isPaused;

    public ControlPausedButtonFrameLayout(Context context) {
        this(context, null);
    }

    public ControlPausedButtonFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        pausedButton = new TextView(context);
        pausedButton.setText("继续播放");
        pausedButton.setTextColor(Color.WHITE);
        pausedButton.setBackgroundColor(0xCC2BB673);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        // 12dp of horizontal padding and half of that, 6dp, vertical, scaled by screen density and
        // truncated to whole pixels.
        pausedButton.setPadding(padding, padding / 2, padding, padding / 2);
        // Hidden until setPausedVisible(true), so the frame shows nothing while the video plays.
        pausedButton.setVisibility(View.GONE);
        addView(pausedButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public final void setBubbleView(View bubbleView) {
        // The new bubble keeps its current visibility; it follows the button only from the next
        // setPausedVisible call.
        this.bubbleView = bubbleView;
    }

    /**
     * Shows or hides the play button together with the bubble.
     */
    public final void setPausedVisible(boolean visible) {
        isPaused = visible;
        pausedButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (bubbleView != null) {
            bubbleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void setPausedState(boolean paused) {
        setPausedVisible(paused);
    }

    public final void setInteractionText(CharSequence text) {
        // Replaces the label set in the constructor and leaves visibility unchanged.
        pausedButton.setText(text);
    }
}
