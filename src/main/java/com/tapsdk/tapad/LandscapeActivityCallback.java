/*
 * Forwards a notification frame's close event to the landscape activity, calling apply on its
 * landscapeBanner with the activity and a fixed value of 16.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.reward.views.NotificationFrameLayout;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;

public final class LandscapeActivityCallback implements NotificationFrameLayout.OnNotificationCloseListener {
    public final Stub_Standard_Landscape_Activity activity;

    public LandscapeActivityCallback(Stub_Standard_Landscape_Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onNotificationClosed() {
        activity.landscapeBanner.apply(activity, 16);
    }
}
