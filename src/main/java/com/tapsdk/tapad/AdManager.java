/*
 * Holds one shown splash ad. The constructor stores the context, ad and listener, then passes
 * itself to a new SplashAdController. getClickData builds the click's track-back map from the ad
 * through TrackBackParams.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * State of one splash ad on screen: its context, the ad, the app's listener and the controller
 * its clicks go through.
 */
public final class AdManager {
    public final Context context;
    public final AdInfo adInfo;
    public final TapSplashAd.AdInteractionListener interactionListener;
    public final SplashAdController splashAdController;
    public final AdSessionState session = new AdSessionState();

    public AdManager(Context context, AdInfo adInfo, TapSplashAd.AdInteractionListener interactionListener) {
        this.context = context;
        this.adInfo = adInfo;
        this.interactionListener = interactionListener;
        // Assigned last, so the controller receives an instance whose other final fields are
        // already set.
        this.splashAdController = new SplashAdController(this);
    }

    /**
     * The ad's track-back ids, sent with a click.
     */
    public final HashMap<String, Object> getClickData() {
        return TrackBackParams.build(adInfo);
    }
}
