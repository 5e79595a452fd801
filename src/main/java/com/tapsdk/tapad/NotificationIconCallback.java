/*
 * Places a loaded bitmap into a download notification. It uses the custom view's icon when the
 * notifier has a custom view on API 24 or later, and the builder's large icon otherwise. A null
 * bitmap or a load error leaves the notification untouched.
 */
package com.tapsdk.tapad;

import android.graphics.Bitmap;
import android.os.Build;

import com.game.usdk.plugin.ad.tapadn.R;

public final class NotificationIconCallback implements TaskExecutor.ResultCallback
{
    public final DownloadNotifier owner;

    public NotificationIconCallback( DownloadNotifier owner )
    {
        this.owner = owner;
    }

    @Override
    public final void onSuccess( Object obj )
    {
        Bitmap bitmap = (Bitmap) obj;
        if ( bitmap != null )
        {
            DownloadNotifier m = this.owner;
            if ( m.customView && Build.VERSION.SDK_INT >= 24 )
            {
                m.remoteViews.setImageViewBitmap( R.id.tv_icon, bitmap );
            }
            else
            {
                m.builder.setLargeIcon( bitmap );
            }

            // Rebuilds the notification and reposts it under the same id, replacing the one shown,
            // but only while that id is still among the tracked notification ids.
            if ( DownloadNotifier.notificationIds.containsValue( this.owner.notificationId ) )
            {
                m = this.owner;
                int nid = m.notificationId;
                android.app.NotificationManager nm = m.notificationManager;
                android.app.Notification notification =
                        m.builder.build();
                nm.notify( nid, notification );
            }
        }
    }

    @Override
    public final void onError( Exception e )
    {
    }
}
