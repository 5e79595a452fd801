package com.qq.e.ads.nativ.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for GDT's container of a self-rendered ad; the ad counts its exposure once the
 * container is attached.
 */
public class NativeAdContainer extends FrameLayout {

    private Runnable onAttached;

    public NativeAdContainer(Context context) {
        super(context);
    }

    public NativeAdContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Runs once, when the container is (or becomes) attached. */
    public void setOnAttached(Runnable onAttached) {
        this.onAttached = onAttached;
        if (isAttachedToWindow()) {
            runOnAttached();
        }
    }

    private void runOnAttached() {
        Runnable r = onAttached;
        onAttached = null;
        if (r != null) {
            r.run();
        }
    }

    /**
     * Exposure fires on attach here, whatever the container's visibility, while the SDK counts it
     * only once the ad is seen on screen.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        runOnAttached();
    }
}
