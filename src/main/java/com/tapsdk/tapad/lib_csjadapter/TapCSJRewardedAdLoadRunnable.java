/*
 * Loads CSJ ads for a reward-video slot and reports them to the framework's load listener. If
 * TapCSJManagerHolder.initSuccess is not set, it fails at once with code -1. When
 * config.getAdType() is NativeFeedAd it requests feed ads and wraps each one in
 * TapCSJRewardNativeInnerAd. Otherwise it requests a rewarded video and wraps it in
 * TapCSJRewardVideoInnerAd.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.model.RewardVideoAdLoadRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TapCSJRewardedAdLoadRunnable extends RewardVideoAdLoadRunnable {

    @Override
    protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletRewardVideoInnerAd> listener) {
        if (!TapCSJManagerHolder.initSuccess.get()) {
            listener.onLoadFail(-1, "\u8bf7\u521d\u59cb\u5316sdk");
            return;
        }

        if (config.getAdType() == AdType.NativeFeedAd) {
            // Ad count and the preload flag come from the space config, and the accepted image
            // size comes from the request.
            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(config.getNetworkSpaceId())
                    .setAdCount(config.getSpaceConfig().getAdsCount())
                    .setImageAcceptedSize(adRequest.expressImageAcceptedWidth, adRequest.expressImageAcceptedHeight)
                    .setAdLoadType(config.getSpaceConfig().isPreLoad() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                    .build();
            TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
                @Override
                public void onError(int i, String s) {
                    listener.onLoadFail(i, s);
                }

                @Override
                public void onFeedAdLoad(List<TTFeedAd> list) {
                    List<DirichletRewardVideoInnerAd> res = new ArrayList<>();
                    // Null entries are skipped. Example: a list of [a, null] reports one wrapper,
                    // and an empty list still reports success with an empty list.
                    for (TTFeedAd item : list) {
                        if (item != null) {
                            res.add(new TapCSJRewardNativeInnerAd(item));
                        }
                    }
                    listener.onLoadSuccess(res);
                }
            });
            // Returns here so that the rewarded-video request below runs only for non-feed ad
            // types.
            return;
        }


        // Reward amount, reward name, pass-through extra and user id are forwarded from the
        // request.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.getNetworkSpaceId())
                .setAdLoadType(config.getSpaceConfig().isPreLoad() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setRewardAmount(adRequest.rewardAmount)    //奖励的数量
                .setRewardName(adRequest.rewardName)        //奖励的名称
                .setExt(adRequest.extra1)                   //用户透传的信息
                .setUserID(adRequest.userId)                //用户id
                .build();
        TTAdSdk.getAdManager().createAdNative(context).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            // Either onRewardVideoAdLoad or the cached callback that carries the ad may create the
            // wrapper. Whichever runs first sets this field, and later calls see it is non-null
            // and do nothing, so success is normally reported once.
            volatile TapCSJRewardVideoInnerAd ad;

            @Override
            public void onError(int i, String s) {
                listener.onLoadFail(i, s);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                if (ad == null) {
                    ad = new TapCSJRewardVideoInnerAd(ttRewardVideoAd);
                    listener.onLoadSuccess(Collections.singletonList(ad));
                }
            }

            // The no-argument cached callback carries no ad and reports nothing.
            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ttRewardVideoAd) {
                if (ad == null) {
                    ad = new TapCSJRewardVideoInnerAd(ttRewardVideoAd);
                    listener.onLoadSuccess(Collections.singletonList(ad));
                }
            }
        });

    }


}
