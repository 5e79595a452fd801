package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import java.util.Map;

/**
 * Stand-in for a Pangle full-screen video (interstitial).
 */
public interface TTFullScreenVideoAd extends TTClientBidding {
    void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    Map<String, Object> getMediaExtraInfo();

    void showFullScreenVideoAd(Activity activity);

    long getExpirationTimestamp();

    interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }
}
