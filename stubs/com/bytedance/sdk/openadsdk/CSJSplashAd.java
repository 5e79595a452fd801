package com.bytedance.sdk.openadsdk;

import android.view.ViewGroup;

import java.util.Map;

/**
 * Stand-in for a Pangle splash.
 */
public interface CSJSplashAd extends TTClientBidding {
    Map<String, Object> getMediaExtraInfo();

    void setSplashAdListener(SplashAdListener listener);

    void setDownloadListener(TTAppDownloadListener listener);

    void showSplashView(ViewGroup container);

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
