/*
 * Implements the registry's AdEventListener for one shown interstitial. It keeps the
 * TapAdNativeImpl that tracks active track ids, and the AdInfo whose trackId, trackBackData and
 * spaceId the close and error paths read. Each event re-reads the weak reference, so a listener
 * collected during the show simply stops getting calls.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;

/**
 * The events of an interstitial's screen, passed to the caller's interaction listener. The
 * listener is held weakly, so events stop once the caller drops it; the ad's track id is freed on
 * close or error either way, so the ad may be shown again.
 */
public final class InterstitialAdCallback implements AdListenerRegistry.AdEventListener {
    public final TapAdNativeImpl adNative;
    public final WeakReference<TapInterstitialAd.InterstitialAdInteractionListener> listenerRef;
    public final AdInfo adInfo;

    public InterstitialAdCallback(TapAdNativeImpl adNative,
                                  WeakReference<TapInterstitialAd.InterstitialAdInteractionListener> listenerRef, AdInfo adInfo) {
        this.adNative = adNative;
        this.listenerRef = listenerRef;
        this.adInfo = adInfo;
    }

    @Override
    public void onAdShow() {
        TapInterstitialAd.InterstitialAdInteractionListener l = listenerRef.get();
        if (l != null) {
            l.onAdShow();
        }
    }

    @Override
    public void onAdValidShow() {
        TapInterstitialAd.InterstitialAdInteractionListener l = listenerRef.get();
        if (l != null) {
            l.onAdValidShow();
        }
    }

    @Override
    public void onAdClick() {
        TapInterstitialAd.InterstitialAdInteractionListener l = listenerRef.get();
        if (l != null) {
            l.onAdClick();
        }
    }

    @Override
    public void onAdClose() {
        // The id is removed before the listener runs, so it is already free even if onAdClose
        // throws.
        adNative.activeInterstitialTrackIds.remove(adInfo.trackId);
        TapInterstitialAd.InterstitialAdInteractionListener l = listenerRef.get();
        if (l != null) {
            l.onAdClose();
        }
    }

    @Override
    public void onAdError(Throwable t) {
        adNative.activeInterstitialTrackIds.remove(adInfo.trackId);
        TapInterstitialAd.InterstitialAdInteractionListener l = listenerRef.get();
        // The error is reported only while the listener is still alive; once it is gone, the error
        // is dropped after the id is freed.
        if (l != null) {
            // The error is reported with code 104001 and no load listener before the caller's
            // onAdError runs.
            String requestId = adInfo.trackBackData == null ? null : adInfo.trackBackData.requestId;
            AdRequestException exception = new AdRequestException(104001, t.getMessage(), requestId);
            // Casting null picks the notifyError overload that takes an InterstitialAdListener.
            ThrowableUtils.notifyError(exception, (TapAdNative.InterstitialAdListener) null,
                    adInfo.spaceId == null ? 0L : adInfo.spaceId, AdFormat.InterstitialAd);
            l.onAdError();
        }
    }
}
