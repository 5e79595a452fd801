/*
 * A loaded reward video shown over an activity. Its listener hears the play from show to close,
 * including skips and errors, and then the outcome of the reward check.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import java.util.Map;

/**
 * A loaded reward video.
 */
public interface TapRewardVideoAd {
    void showRewardVideoAd(Activity activity);

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    Map<String, Object> getMediaExtraInfo();

    long getPrice();

    boolean isValid();

    void sendWinNotification(Map<String, Object> params);

    void sendLossNotification(Map<String, Object> params);

    void dispose();

    interface RewardAdInteractionListener {
        void onAdShow(TapRewardVideoAd ad);

        void onAdValidShow(TapRewardVideoAd ad);

        void onAdClick(TapRewardVideoAd ad);

        void onAdClose(TapRewardVideoAd ad);

        void onVideoComplete(TapRewardVideoAd ad);

        void onVideoError(TapRewardVideoAd ad);

        void onSkippedVideo(TapRewardVideoAd ad);

        /**
         * Carries whether the reward passed its check, the reward's amount and name, and a code
         * and message alongside.
         */
        void onRewardVerify(TapRewardVideoAd ad, boolean rewardVerify, int rewardAmount, String rewardName,
                            int code, String message);
    }
}
