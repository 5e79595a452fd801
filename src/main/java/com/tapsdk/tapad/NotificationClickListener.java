/*
 * Turns a notification click into an ad click on the owner's splash controller, tagged
 * "notification" and carrying the owner's ad info and click data. Nothing happens unless the
 * owner's context resolves to an Activity and a controller is set.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.reward.views.NotificationFrameLayout;

public final class NotificationClickListener implements NotificationFrameLayout.OnNotificationClickListener
{
    public final AdManager owner;

    public NotificationClickListener( AdManager owner )
    {
        this.owner = owner;
    }

    @Override
    public final void onClick()
    {
        Activity activity = ActivityUtils.findActivity( this.owner.context );
        if ( activity != null )
        {
            AdManager m = this.owner;
            SplashAdController controller = m.splashAdController;
            if ( controller != null )
            {
                controller.onAdClick( activity, m.adInfo, m.getClickData(), "notification" );
            }
        }
    }
}
