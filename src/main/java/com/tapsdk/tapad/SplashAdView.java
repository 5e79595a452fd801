/*
 * A FrameLayout whose host field keeps the AdManager it was built with; SplashStyleOneView also
 * passes it to SplashClickBinder as the click target.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Root view of a splash ad; host is the ad's state, reached by its clicks.
 */
public class SplashAdView extends FrameLayout implements SplashClickBinder.ClickTarget {
    public final AdManager host;

    public SplashAdView(Context context, AdManager host) {
        super(context);
        this.host = host;
    }
}
