/*
 * A banner is either shown by the SDK into an activity at a given position and margin, or taken as
 * a view for the media to place itself. Shows and clicks go to its interaction listener, and
 * bidding notices and dispose end its life.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * A loaded banner: shown at the top or bottom of an activity, or placed by the media through its
 * view.
 */
public interface TapBannerAd {
    void show(Activity activity, int position, int margin);

    View getBannerView();

    void setBannerInteractionListener(BannerInteractionListener listener);

    Map<String, Object> getMediaExtraInfo();

    long getPrice();

    boolean isValid();

    void sendWinNotification(Map<String, Object> params);

    void sendLossNotification(Map<String, Object> params);

    void dispose();

    interface BannerInteractionListener {
        void onAdShow();

        void onAdValidShow();

        void onAdClick();
    }
}
