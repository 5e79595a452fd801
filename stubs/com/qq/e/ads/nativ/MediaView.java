package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for GDT's video view of a self-rendered ad.
 */
public class MediaView extends FrameLayout {
    /**
     * Empty here, while GDT plays the ad's video inside this view.
     */
    public MediaView(Context context) {
        super(context);
    }
}
