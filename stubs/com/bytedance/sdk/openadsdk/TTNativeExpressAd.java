package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import java.util.Map;

/**
 * Stand-in for a Pangle express ad (banner or feed): rendered by the SDK into a view.
 */
public interface TTNativeExpressAd extends TTClientBidding {
    void setExpressInteractionListener(ExpressAdInteractionListener listener);

    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    void setDownloadListener(TTAppDownloadListener listener);

    Map<String, Object> getMediaExtraInfo();

    void render();

    View getExpressAdView();

    void destroy();

    interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
