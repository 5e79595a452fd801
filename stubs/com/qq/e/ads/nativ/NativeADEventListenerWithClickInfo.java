package com.qq.e.ads.nativ;

import android.view.View;

/**
 * Stand-in for GDT's self-rendered ad events that name the clicked view.
 */
public interface NativeADEventListenerWithClickInfo extends NativeADEventListener {
    void onADClicked(View view);

    @Override
    default void onADClicked() {
        onADClicked(null);
    }
}
