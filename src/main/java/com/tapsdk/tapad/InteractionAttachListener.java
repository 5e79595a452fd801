/*
 * Forwards a view's attach and detach events to the owning BannerComponent's interactionGuide. The
 * field is read on each event, so a guide set or cleared later is honored and a null guide is
 * skipped.
 */
package com.tapsdk.tapad;

import android.view.View;

public final class InteractionAttachListener implements View.OnAttachStateChangeListener {
    public final BannerComponent owner;

    public InteractionAttachListener(BannerComponent owner) {
        this.owner = owner;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Sensors resync on attach only when interaction is enabled, but detach always stops
        // interaction.
        if (owner.interactionGuide != null && owner.interactionGuide.interactionEnabled) {
            owner.interactionGuide.syncSensors();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (owner.interactionGuide != null) {
            owner.interactionGuide.stopInteraction();
        }
    }
}
