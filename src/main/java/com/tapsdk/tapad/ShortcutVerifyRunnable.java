/*
 * Confirms, on the owner's handler, whether a requested shortcut was pinned. Until the owner has
 * focus it re-posts a fresh copy every 1.5 seconds. Once focused it checks the pinned shortcuts
 * and reports either failure with a user message, or success followed by the monitor URLs. Success
 * also tears the owner down once.
 */
package com.tapsdk.tapad;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public final class ShortcutVerifyRunnable implements Runnable
{
    public final ClickHandler owner;

    public ShortcutVerifyRunnable( ClickHandler owner )
    {
        this.owner = owner;
    }

    @Override
    public final void run()
    {
        ClickHandler m = this.owner;
        // A finished owner has already been torn down, so late or duplicate runs do nothing.
        if ( m.finished )
            return;

        if ( !ClickHandler.hasFocus( m ) )
        {
            m = this.owner;
            // Cancels any queued check before queueing its replacement, so only one verification
            // stays pending through verifyRunnable.
            ShortcutVerifyRunnable prev = m.verifyRunnable;
            if ( prev != null )
            {
                m.handler.removeCallbacks( prev );
                this.owner.verifyRunnable = null;
            }
            ShortcutVerifyRunnable newRunnable =
                    new ShortcutVerifyRunnable( this.owner );
            this.owner.verifyRunnable = newRunnable;
            this.owner.handler.postDelayed( newRunnable, 1500L );
            return;
        }

        m = this.owner;
        String id = m.request.shortcutId;
        boolean found = ShortcutPinHelper.isShortcutPinned( m.context, id );
        // The failure path reports and shows a message, but leaves finished false and queues
        // nothing further.
        if ( !found )
        {
            m = this.owner;
            m.reportResult( null, "unconfirmed_after_focus",
                    "Shortcut pinning was not completed." );
            m = this.owner;
            m.showMessage( "\u5feb\u6377\u65b9\u5f0f\u6dfb\u52a0\u672a\u5b8c\u6210" );
            return;
        }

        m = this.owner;
        m.reportResult( new PinShortcutResult( m.request.shortcutId,
                        PinShortcutStatus.SUCCESS,
                        FailureType.PINNED_SHORTCUTS_QUERY,
                        true,
                        "Shortcut was found in pinned shortcuts after focus fallback." ),
                null, null );

        m = this.owner;
        ArrayList shortcuts = m.request.reportUrls;
        if ( shortcuts != null && !shortcuts.isEmpty() )
        {
            ArrayList shortcuts2 = this.owner.request.reportUrls;
            MonitorUrlReporter.InstanceHolder.INSTANCE
                    .report( shortcuts2, null );
        }

        m = this.owner;
        // Setting finished first makes the teardown run at most once. The teardown cancels pending
        // checks, fires the pin request, releases the Glide target, unregisters the owner and
        // posts the cleanup.
        if ( !m.finished )
        {
            m.finished = true;

            ShortcutVerifyRunnable v = m.verifyRunnable;
            if ( v != null )
            {
                m.handler.removeCallbacks( v );
                m.verifyRunnable = null;
            }

            ShortcutPinRequest sp = m.pinRequest;
            if ( sp != null )
            {
                sp.fire();
                m.pinRequest = null;
            }

            if ( m.glideTarget != null )
            {
                try
                {
                    // Errors from clearing the image load are ignored so the rest of the teardown
                    // still runs.
                    Glide.with( m.context ).clear( m.glideTarget );
                }
                catch ( Throwable ignored )
                {
                }
                m.glideTarget = null;
            }

            ClickHandler.instances.remove( m );
            ShortcutCleanupRunnable r = new ShortcutCleanupRunnable( m );
            m.handler.post( r );
        }
    }
}
