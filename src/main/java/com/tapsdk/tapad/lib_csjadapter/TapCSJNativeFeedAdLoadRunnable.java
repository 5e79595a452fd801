/*
 * Loads native feed ads. A request is refused with code 9999 until TapCSJManagerHolder.initSuccess
 * is set. Otherwise an AdSlot is built from the space config and the request's image size, and
 * feed ads are requested from TTAdSdk. Each returned ad is wrapped as a TapCSJNativeFeedInnerAd
 * before the list goes to the listener.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;
import com.tapsdk.tapad.group.model.NativeFeedAdLoadRunnable;

import java.util.ArrayList;
import java.util.List;

public class TapCSJNativeFeedAdLoadRunnable extends NativeFeedAdLoadRunnable {

    @Override
    protected void loadAd(Context context, DirichletAdRequest request, IAdIpc.IAdLoadListener<DirichletNativeFeedInnerAd> listener) {

        // initSuccess is set only by the holder's start callback, so a load made before startup
        // succeeds fails at once.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "请初始化SDK");
            return;
        }
        // The preload flag in the space config selects PRELOAD or LOAD as the load type.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.getNetworkSpaceId()) //广告位id
                .setAdCount(config.getSpaceConfig().getAdsCount())
                .setImageAcceptedSize(request.expressImageAcceptedWidth, request.expressImageAcceptedHeight)
                .setAdLoadType(config.getSpaceConfig().isPreLoad() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .build();
        TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
        mTTAdNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onLoadFail(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                List<DirichletNativeFeedInnerAd> innerAds = new ArrayList<>();
                // Wrapping keeps the SDK's order, and an empty result list still reports success
                // with an empty list.
                for(TTFeedAd ad : ads) {
                    innerAds.add(new TapCSJNativeFeedInnerAd(ad));
                }

                listener.onLoadSuccess(innerAds);
            }
        });
    }

}
