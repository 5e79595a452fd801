/*
 * A relative layout that reports its touch and window attach and detach events to the host
 * banner's exposure monitor. The monitor sees each touch before normal dispatch and hears of a
 * detach before the superclass handles it.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public final class HostLayout extends RelativeLayout {
    public final BannerComponent host;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        host.exposureMonitor.handleTouch(event);
        return super.dispatchTouchEvent(event);
    }

    public HostLayout(BannerComponent host, Context mContext) {
        super(mContext);
        this.host = host;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.host.exposureMonitor.onAttached();
    }

    @Override
    public void onDetachedFromWindow() {
        this.host.exposureMonitor.onDetached();
        super.onDetachedFromWindow();
    }
}
