/*
 * Handles a shake trigger on a splash ad. It stops the host's motion sensors, reports the click
 * with shake-specific parameters, and fires the click monitoring. It then asks the owner's splash
 * controller to handle the click on the Activity found from the owner's context. The host's
 * finished flag being false marks the trigger as happening in the background on both reporting
 * paths.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.HashMap;

/**
 * 摇一摇点击事件处理
 */
public final class ShakeClickHandler implements ShakeListener {
    public final AdInfo adInfo;
    public final MotionTriggerHandler host;

    public ShakeClickHandler(MotionTriggerHandler host, AdInfo adInfo) {
        this.host = host;
        this.adInfo = adInfo;
    }

    @Override
    public final void onShakeTriggered(int triggerType) {
        MotionTriggerHandler h = host;
        AdInfo info = adInfo;
        // The started flag is cleared and both sensor listeners are unregistered before any
        // reporting, even when adInfo is null.
        h.started.set(false);
        h.started.set(false);
        ShakeController ctrl = h.dispatcher;
        if (ctrl != null) {
            ctrl.unregisterRotationVector();
            ctrl.unregisterAccelerometer();
        }
        if (info == null) {
            return;
        }
        // The click is reported only when trackBackData exists. TrackBackParams can overwrite the
        // click_area and click_type keys, while trigger_type is put last and always wins.
        if (info.trackBackData != null) {
            HashMap<String, Object> trackParams = new HashMap<>();
            trackParams.put("click_area", "shake_area");
            trackParams.put("click_type", "shake_trigger");
            trackParams.putAll(TrackBackParams.build(info));
            trackParams.put("trigger_type", triggerType);
            if (!h.finished.get()) {
                trackParams.put("is_in_background", true);
            }
            AdSdkCore.getInstance().reportAdClick(info.trackBackData.requestId, info.trackId, AdFormat.SplashAd, trackParams);
        }
        HashMap<String, String> macros = new HashMap<>();
        if (!h.finished.get()) {
            macros.put("is_in_back_trigger", "1");
        }
        // A tracker object, when present, takes over click reporting. Otherwise monitor URLs are
        // built from the trigger type and sent with the background macro.
        TapADTrackerObject trackerObject = info.tapADTrackerObject;
        if (trackerObject != null) {
            trackerObject.reportClick(triggerType);
        } else {
            MonitorUrlReporter.report(
                            MonitorUrlUtils.buildUrls(triggerType, info.clickMonitorUrls),
                            macros,
                            info.getClickMonitorHeaderListWrapper());
        }
        MotionTriggerHandler.Callback2 cb = h.callback;
        if (cb != null) {
            // The callback is cast to OwnerCallback. The click reaches the splash controller only
            // when the owner's context resolves to an Activity and a controller is set.
            OwnerCallback ownerCallback = (OwnerCallback) cb;
            Activity activity = ActivityUtils.findActivity(ownerCallback.owner.context);
            if (activity != null) {
                AdManager mgr = ownerCallback.owner;
                SplashAdController splCtrl = mgr.splashAdController;
                if (splCtrl != null) {
                    splCtrl.onShakeClick(activity, mgr.adInfo);
                }
            }
        }
    }

    @Override
    public final void onSensorInitFailed() {
    }
}
