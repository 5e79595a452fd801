package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stand-in for a Pangle self-rendered ad.
 */
public interface TTNativeAd extends TTClientBidding {
    interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
