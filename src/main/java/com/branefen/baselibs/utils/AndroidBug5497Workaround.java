/*
 * assistActivity attaches a global layout listener to the first child of the activity's content
 * frame; the instance stays alive through that listener. On each layout pass it compares the
 * bottom of the window's visible frame with the root view's height. When the difference exceeds a
 * quarter of the root height, the keyboard counts as shown and the child is sized to the visible
 * part. Otherwise the child goes back to full height.
 */
package com.branefen.baselibs.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * In a full-screen window adjustResize does not shrink the content when the soft keyboard shows;
 * this resizes the content view to the visible area instead.
 */
public class AndroidBug5497Workaround {

    private final View childOfContent;
    private final FrameLayout.LayoutParams layoutParams;
    /**
     * Visible bottom at the last resize. It starts at 0, so the first layout pass always sets a
     * height.
     */
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        // Must be called after setContentView; before that the content frame has no child and
        // nothing is attached.
        FrameLayout content = activity.findViewById(android.R.id.content);
        childOfContent = content.getChildAt(0);
        layoutParams = childOfContent == null ? null : (FrameLayout.LayoutParams) childOfContent.getLayoutParams();
        if (childOfContent != null) {
            childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    possiblyResizeChildOfContent();
                }
            });
        }
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        childOfContent.getWindowVisibleDisplayFrame(r);
        // Uses bottom rather than height, since the frame's top can be pushed down by the status
        // bar.
        int usableHeightNow = r.bottom;
        // Skipping unchanged values stops the requestLayout below from re-triggering this listener
        // endlessly.
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = childOfContent.getRootView().getHeight();
            // Example: root 1920 and visible bottom 1100 give a difference of 820, which is over
            // 480, so the height becomes 1100. A bottom of 1920 gives 0, and the height goes back
            // to 1920.
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // the keyboard takes more than a quarter of the screen: it is showing
            layoutParams.height = heightDifference > usableHeightSansKeyboard / 4
                    ? usableHeightSansKeyboard - heightDifference : usableHeightSansKeyboard;
            childOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
