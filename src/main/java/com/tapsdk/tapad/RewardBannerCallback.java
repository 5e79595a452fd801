/*
 * Passes shake-sensor events to NewRewardLandscapeBannerView. A sensor that fails to initialise
 * clears the view's isShaking flag. A shake calls the view's onShakeTriggered with the stored
 * activity and the event code.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.ui.views.banner.NewRewardLandscapeBannerView;

public final class RewardBannerCallback implements ShakeListener {
    public final NewRewardLandscapeBannerView bannerView;
    public final Activity activity;

    public RewardBannerCallback(NewRewardLandscapeBannerView view, Activity activity) {
        this.bannerView = view;
        this.activity = activity;
    }

    @Override
    public final void onSensorInitFailed() {
        NewRewardLandscapeBannerView selfObj = this.bannerView;
        selfObj.isShaking = false;
    }

    @Override
    public final void onShakeTriggered(int code) {
        NewRewardLandscapeBannerView selfObj = this.bannerView;
        selfObj.onShakeTriggered(this.activity, code);
    }
}
