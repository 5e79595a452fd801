package com.mcto.sspsdk;

import android.view.View;

/**
 * Stand-in for an iQIYI splash: its view counts down three seconds, or closes when skipped.
 */
public interface IQySplash extends IQyAd {
    void setSplashInteractionListener(IAdInteractionListener listener);

    View getSplashView();

    interface IAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdSkip();

        void onAdTimeOver();
    }
}
