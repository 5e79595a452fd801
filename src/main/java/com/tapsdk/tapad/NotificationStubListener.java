package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.reward.views.NotificationFrameLayout;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

public final class NotificationStubListener implements NotificationFrameLayout.OnNotificationClickListener
{
    public final Stub_Standard_Portrait_Activity activity;

    public NotificationStubListener( Stub_Standard_Portrait_Activity activity )
    {
        this.activity = activity;
    }

    @Override
    public final void onClick()
    {
        Stub_Standard_Portrait_Activity act = this.activity;
        // Passes the click to the banner as action code 16, along with the activity.
        act.landscapeBanner.apply( act, 16 );
    }
}
