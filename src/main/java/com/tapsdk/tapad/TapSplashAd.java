/*
 * A splash ad is either shown over an activity, placed into a container, or taken as a view;
 * destroyView and dispose end it. Its expiry, price and bidding notices come with it.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

/**
 * A loaded splash ad, shown over an activity or into a container.
 */
public interface TapSplashAd {
    View getSplashView(Activity activity);

    void setSplashInteractionListener(AdInteractionListener listener);

    void show(Activity activity);

    void show(ViewGroup container);

    void destroyView();

    void dispose();

    Map<String, Object> getMediaExtraInfo();

    /** Epoch seconds. */
    long getExpirationTimestamp();

    boolean isValid();

    long getPrice();

    void sendWinNotification(Map<String, Object> params);

    void sendLossNotification(Map<String, Object> params);

    interface AdInteractionListener {
        void onAdClick();

        void onAdSkip();
    }
}
