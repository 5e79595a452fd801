package com.mcto.sspsdk;

import android.app.Activity;

import java.util.HashMap;

/**
 * Stand-in for an iQIYI reward video.
 */
public interface IQyRewardVideoAd extends IQyAd {
    void setRewardVideoAdInteractionListener(IAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    interface IAdInteractionListener {
        void onAdShow();

        void onAdClick();

        void onAdNextShow();

        void onRewardVerify(HashMap<String, Object> info);

        void onAdClose();

        void onVideoComplete();

        void onVideoError(int code, String msg);
    }
}
