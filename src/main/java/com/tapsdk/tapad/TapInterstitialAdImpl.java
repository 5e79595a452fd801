/*
 * Shows and manages one interstitial ad that was already loaded, choosing between a stub activity
 * and the native helper by material type and render type. show first applies a debounce on the
 * ad's track id. For video ads rendered in style 0, it then refuses a second launch for a track id
 * already marked active, registers a callback under an id, and starts a landscape or portrait
 * activity with the ad and request in a bundle. Bidding results and dismissal are forwarded to the
 * native helper and to an event bus.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.RenderStyles;
import com.tapsdk.tapad.stub.activity.Stub_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Portrait_Activity;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 插屏广告实现类。
 */
public final class TapInterstitialAdImpl implements TapInterstitialAd {

    public final AdInfo adInfo;
    public final TapAdNativeImpl adNative;
    public final AdRequest request;
    /**
     * Captured when show runs, so the listener must be set before show to receive that ad's
     * events.
     */
    public InterstitialAdInteractionListener interactionListener;

    public TapInterstitialAdImpl(TapAdNativeImpl adNative, AdRequest request, AdInfo info) {
        this.adNative = adNative;
        this.request = request;
        adInfo = info;
    }

    @Override
    public final long getPrice() {
        return adInfo.bidPrice;
    }

    @Override
    public final boolean isValid() {
        return adInfo.expireTime * 1000L > DensityUtils.currentTimeMillis();
    }

    @Override
    public final Map<String, Object> getMediaExtraInfo() {
        return adInfo.mediaExtraInfoMap;
    }

    @Override
    public final void setInteractionListener(InterstitialAdInteractionListener listener) {
        interactionListener = listener;
    }

    @Override
    public final void show(Activity activity) {
        if (!AdDebounce.tryAcquireAd(AdFormat.InterstitialAd, adInfo.trackId)) {
            return;
        }

        final int materialType = adInfo.materialInfo.materialType;
        if (materialType == 2) {
            int renderType = adInfo.renderStyles.renderType;
            if (renderType == 0) {
                String trackId = adInfo.trackId;
                // Blank track ids are rejected, and a track id already in the active map blocks a
                // second launch of the same ad.
                if (trackId == null || trackId.length() == 0 || adNative.activeInterstitialTrackIds.containsKey(adInfo.trackId)) {
                    return;
                }
                adNative.activeInterstitialTrackIds.put(adInfo.trackId, Boolean.TRUE);
                RenderStyles renderStyles = adInfo.renderStyles;
                // Orientation 1 selects the landscape activity; a missing render style or any
                // other value selects portrait.
                Class<?> activityClass = renderStyles != null && renderStyles.orientation == 1
                        ? Stub_Landscape_Activity.class
                        : Stub_Portrait_Activity.class;
                Intent intent = new Intent(activity, activityClass);
                // The callback holds the listener only weakly, so it does not keep the caller's
                // listener alive while the activity runs.
                WeakReference<InterstitialAdInteractionListener> listenerRef = new WeakReference<>(interactionListener);
                InterstitialAdCallback callback = new InterstitialAdCallback(adNative, listenerRef, adInfo);
                Bundle bundle = new Bundle();
                // Register the callback under its hash code so the activity can look it up via "c_id"
                if (callback.hashCode() != Integer.MIN_VALUE) {
                    int callbackId = callback.hashCode();
                    AdListenerRegistry.listeners.put(callbackId, callback);
                    bundle.putInt("c_id", callbackId);
                }
                bundle.putParcelable("data", adInfo);
                bundle.putParcelable("request", request);
                bundle.putString("adType", "InterstitialAd");
                intent.putExtras(bundle);
                activity.startActivity(intent);
                return;
            }
        } else if (materialType != 1) {
            return;
        }
        adNative.openInterstitial(activity, adInfo, request, interactionListener);
    }

    @Override
    public final void sendWinNotification(Map<String, Object> extras) {
        adNative.reportBiddingResult(AdFormat.InterstitialAd, true, adInfo, extras);
    }

    @Override
    public final void sendLossNotification(Map<String, Object> extras) {
        adNative.reportBiddingResult(AdFormat.InterstitialAd, false, adInfo, extras);
    }

    @Override
    public final void dispose() {
        final int materialType = adInfo.materialInfo.materialType;
        if (materialType == 2) {
            return;
        }
        // Check if dismiss tracking is enabled
        int dismissEnable = ((Integer) RemoteConfig.get("interstitial_dismiss_enable_switch", Integer.class, -1)).intValue();
        if (dismissEnable == 1 && adInfo.trackId != null && adInfo.trackId.length() > 0) {
            TrackEventBus.instance.post(new TrackEvents.DismissEvent(adInfo.trackId));
        }
    }
}
