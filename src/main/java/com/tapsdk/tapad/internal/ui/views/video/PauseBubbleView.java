/*
 * A centred, white-on-translucent-black text bubble with a fixed paused-video hint and equal
 * padding on all sides.
 */
package com.tapsdk.tapad.internal.ui.views.video;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The hint bubble shown over a paused reward video.
 */
public class PauseBubbleView extends TextView {

    public PauseBubbleView(Context context) {
        this(context, null);
    }

    public PauseBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xCC000000);
        setTextColor(Color.WHITE);
        // 8dp scaled by screen density and truncated, e.g. 8 × 1.5 = 12 px on each side.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setText("视频已暂停，点击继续观看");
    }
}
