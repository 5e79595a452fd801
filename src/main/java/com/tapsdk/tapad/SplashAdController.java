/*
 * Handles splash ad clicks by two routes. handleClick and onAdClick report the click as an event
 * and to the monitor URLs, then fall through to onShakeClick, which runs the ad's action and
 * notifies the listener. A shake that has reported its own click enters directly at onShakeClick.
 * The action's AdConfig is made on the first click and reused afterwards.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Clicks of a splash ad: each one is reported (click event and click monitor URLs), runs the
 * ad's action and tells the app's listener.
 */
public final class SplashAdController {

    public interface SplashAdCallback {
        void onAdClick();

        void onAdSkip();
    }

    public final AdManager owner;
    public final SplashAdCallback interactionListener;
    public AdConfig actionConfig;

    public SplashAdController(AdManager owner) {
        this.owner = owner;
        this.interactionListener = new SplashAdInteractionForwarder(owner);
    }

    /**
     * The action controller of the ad, made on the first click from an activity.
     */
    public final AdConfig actionConfig(Activity activity) {
        // Built lazily, so the config gets a real activity. Later calls return the first instance,
        // even from another activity.
        if (actionConfig == null) {
            actionConfig = new AdConfig(activity, null, owner.adInfo, AdFormat.SplashAd);
        }
        return actionConfig;
    }

    /**
     * A tap on the splash picture.
     */
    public final void handleClick(AdInfo adInfo, String splashType) {
        // Clicks are ignored when the owner's context yields no activity.
        Activity activity = ActivityUtils.findActivity(owner.context);
        if (activity != null) {
            onAdClick(activity, adInfo, owner.getClickData(), splashType);
        }
    }

    public final void onAdClick(Activity activity, AdInfo adInfo, Map<String, Object> clickData, String source) {
        // Without trackBackData there is no request id, so the click event is skipped, but the
        // monitor URLs and the action still run.
        if (adInfo.trackBackData != null) {
            HashMap<String, Object> params = new HashMap<>();
            if (clickData != null) {
                // The owner's click data is copied so that adding click_area does not change it.
                params.putAll(clickData);
            }
            params.put("click_area", source);
            AdSdkCore.getInstance().reportAdClick(adInfo.trackBackData.requestId, adInfo.trackId, AdFormat.SplashAd, params);
        }
        // Monitor URLs are reported whether or not the click event was.
        MonitorUrlReporter.report(MonitorUrlUtils.buildUrls(0, adInfo.clickMonitorUrls), null,
                adInfo.getClickMonitorHeaderListWrapper());
        onShakeClick(activity, adInfo);
    }

    /**
     * A click already reported (by the shake handler): runs the action and tells the listener.
     */
    public final void onShakeClick(Activity activity, AdInfo adInfo) {
        AdActionHelper.performAction(activity, adInfo, actionConfig(activity), 0, false, false, null);
        // The listener is told only after the action has been started.
        interactionListener.onAdClick();
    }
}
