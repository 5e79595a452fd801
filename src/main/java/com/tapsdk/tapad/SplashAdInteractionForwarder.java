/*
 * Forwards splash ad skip and click events to the owner's interactionListener. The field is read
 * at each event, so a listener set later is used, and a null one silently drops the event.
 */
package com.tapsdk.tapad;

public final class SplashAdInteractionForwarder implements SplashAdController.SplashAdCallback {
    public final AdManager owner;

    public SplashAdInteractionForwarder(AdManager owner) {
        this.owner = owner;
    }

    @Override
    public final void onAdSkip() {
        TapSplashAd.AdInteractionListener listener = owner.interactionListener;
        if (listener != null) {
            listener.onAdSkip();
        }
    }

    @Override
    public final void onAdClick() {
        TapSplashAd.AdInteractionListener listener = owner.interactionListener;
        if (listener != null) {
            listener.onAdClick();
        }
    }
}
