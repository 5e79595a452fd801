/*
 * A loaded interstitial shown over an activity. It reports shows, clicks, its close and errors to
 * its listener, and has bidding notices and dispose for the end of its life.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import java.util.Map;

/**
 * A loaded interstitial.
 */
public interface TapInterstitialAd {
    void show(Activity activity);

    void setInteractionListener(InterstitialAdInteractionListener listener);

    Map<String, Object> getMediaExtraInfo();

    long getPrice();

    boolean isValid();

    void sendWinNotification(Map<String, Object> params);

    void sendLossNotification(Map<String, Object> params);

    void dispose();

    interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdValidShow();

        void onAdClick();

        void onAdClose();

        void onAdError();
    }
}
