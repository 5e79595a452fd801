/*
 * Immutable record pairing an ad with the activity that shows it and its position among the ads of
 * one load.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * One ad that AdFactory creates: the activity showing it, the ad and its index in the load.
 */
public final class AdCallbackHolder {
    public final Activity activity;
    public final AdInfo adInfo;
    public final int index;

    public AdCallbackHolder(Activity activity, AdInfo adInfo, int index) {
        this.activity = activity;
        this.adInfo = adInfo;
        this.index = index;
    }
}
