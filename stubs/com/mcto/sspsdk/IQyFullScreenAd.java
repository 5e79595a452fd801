package com.mcto.sspsdk;

import android.app.Activity;

/**
 * Stand-in for an iQIYI full-screen (interstitial) ad.
 */
public interface IQyFullScreenAd extends IQyAd {
    void setAdInteractionListener(AdInteractionListener listener);

    void showAd(Activity activity);

    interface AdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onError(int code, String msg);

        void onAdClose();

        void onVideoComplete();
    }
}
