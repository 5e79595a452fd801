/*
 * Routes splash ad clicks to the host's splash controller. bindClickListeners attaches a container
 * listener and, for hot-area trigger styles, a hot-zone listener; both look up the controller when
 * clicked, not when bound. A hot-zone click reports the click, opens the ad action and notifies
 * the interaction listener itself.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

public final class SplashClickBinder {

    public interface ClickTarget {}

    /**
     * Clicks on a disabled view are dropped; target must be a SplashAdView or the cast throws
     * ClassCastException.
     */
    public static void handleClick(ClickTarget target, AdInfo ad, String splashType, View v) {
        if (!v.isEnabled()) return;
        SplashAdController controller = ((SplashAdView) target).host.splashAdController;
        if (controller != null) {
            controller.handleClick(ad, splashType);
        }
    }

    public static void handleHotZoneClick(ClickTarget target, Activity activity, AdInfo ad, String splashType, View v) {
        SplashAdController controller = ((SplashAdView) target).host.splashAdController;
        // Returns without reporting anything if controller, ad or activity is missing.
        if (controller == null || ad == null || activity == null) return;

        if (ad.trackBackData != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("click_area", "hot_zone");
            params.put("click_type", "hot_area");
            params.put("splash_type", splashType);
            params.putAll(TrackBackParams.build(ad));
            AdSdkCore.getInstance().reportAdClick(ad.trackBackData.requestId, ad.trackId, AdFormat.SplashAd, params);
        }

        // Prefers the tracker object; otherwise click monitor URLs are reported with the ad's
        // headers.
        TapADTrackerObject tracker = ad.tapADTrackerObject;
        if (tracker != null) {
            tracker.reportClick(1);
        } else {
            MonitorUrlReporter.report(
                    MonitorUrlUtils.buildUrls(1, ad.clickMonitorUrls),
                    null,
                    ad.getClickMonitorHeaderListWrapper());
        }

        AdActionHelper.performAction(activity, ad, controller.actionConfig, 1,
                false, false, null);

        if (controller.interactionListener != null) {
            controller.interactionListener.onAdClick();
        }
    }

    public static void bindClickListeners(View container, View hotZone, AdInfo ad, String splashType, SplashAdView hostView) {
        Activity activity = ActivityUtils.findActivity(container.getContext());
        // No listeners are set when the context resolves to no Activity.
        if (activity == null) return;

        container.setOnClickListener(v -> handleClick(hostView, ad, splashType, v));

        if (hotZone != null) {
            boolean hotAreaTrigger = TriggerStyleUtils.isHotAreaTrigger(
                    ad != null ? ad.btnInteractionInfo : null);
            // A null listener clears any listener set earlier on the hot zone when the trigger
            // style is not hot-area.
            hotZone.setOnClickListener(hotAreaTrigger
                    ? (v -> handleHotZoneClick(hostView, activity, ad, splashType, v))
                    : null);
        }
    }
}
