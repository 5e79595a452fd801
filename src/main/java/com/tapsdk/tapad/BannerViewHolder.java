/*
 * Pairs the root view of a built banner with its callback; Callback declares no methods.
 */
package com.tapsdk.tapad;

import android.view.View;

/**
 * The view a banner component built, with the component's callback.
 */
public final class BannerViewHolder {

    public interface Callback {
    }

    public final View root;
    public final Callback callback;

    public BannerViewHolder(View root, Callback callback) {
        this.root = root;
        this.callback = callback;
    }
}
