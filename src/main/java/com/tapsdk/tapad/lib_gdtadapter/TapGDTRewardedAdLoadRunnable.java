/*
 * Loads a GDT ad for a rewarded slot and reports it to the shared load listener. When the config's
 * ad type is NativeFeedAd it loads a native ad; otherwise it loads a GDT RewardVideoAD. In the
 * video path each SDK callback is forwarded to the listener of the wrapper held in the ad field,
 * so show, click, reward, completion and close events reach it only after onADLoad has built that
 * wrapper. Both paths fail at once with code 9999 when TapGDTManagerHolder.initSuccess is false.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.ads.rewardvideo.ServerSideVerificationOptions;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.model.RewardVideoAdLoadRunnable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class TapGDTRewardedAdLoadRunnable extends RewardVideoAdLoadRunnable {

    /**
     * Kept as a field so the anonymous listener's onADLoad can wrap the same instance that loadAD
     * was called on.
     */
    RewardVideoAD rewardVideoAD;
    /**
     * Stays null until onADLoad runs; every later callback checks it, so events that arrive before
     * a successful load are dropped.
     */
    TapGDTRewardVideoInnerAd ad;

    @Override
    protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletRewardVideoInnerAd> listener) {
        // Checked before any SDK object is built, so nothing is created or requested while the GDT
        // SDK is uninitialised.
        if (!TapGDTManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "gdt sdk not init");
            return;
        }
        // The ad type comes from the inherited config, not from the request, so one placement is
        // either always native or always video.
        if (config.getAdType() == AdType.NativeFeedAd) {
            NativeUnifiedAD nativeUnifiedAD = new NativeUnifiedAD(context, config.getNetworkSpaceId(), new NativeADUnifiedListener() {
                @Override
                public void onNoAD(AdError adError) {
                    listener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
                }

                @Override
                public void onADLoaded(List<NativeUnifiedADData> list) {
                    // Only the first returned item is wrapped. For example, if three ads come
                    // back, just list.get(0) reaches the listener, and a null or empty list is
                    // reported as a load failure.
                    if (list != null && !list.isEmpty()) {
                        listener.onLoadSuccess(Collections.singletonList(new TapGDTRewardNativeInnerAd(list.get(0))));
                    } else {
                        listener.onLoadFail(9999, "广告拉取为空");
                    }
                }
            });
            // The requested count comes from the space config, even though at most one result is
            // used above.
            nativeUnifiedAD.loadData(config.getSpaceConfig().getAdsCount());
        } else {
            rewardVideoAD = new RewardVideoAD(context, config.getNetworkSpaceId(), new RewardVideoADListener() {
                @Override
                public void onADLoad() {
                    // Built here rather than at construction time because the RewardVideoAD is
                    // only usable once it has loaded.
                    ad = new TapGDTRewardVideoInnerAd(rewardVideoAD);
                    listener.onLoadSuccess(Collections.singletonList(ad));
                }

                @Override
                public void onVideoCached() {

                }

                @Override
                public void onADShow() {

                }

                @Override
                public void onADExpose() {
                    if (ad != null) {
                        ad.getListener().onShow(ad, null);
                    }
                }

                @Override
                public void onReward(Map<String, Object> map) {
                    if (ad != null) {
                        // The reward is always reported as verified, with amount and name taken
                        // from the original request; the SDK's reward map is not read.
                        ad.getListener().onRewardVerify(ad, true, adRequest.rewardAmount, adRequest.rewardName, 0, "");
                    }
                }

                @Override
                public void onADClick() {
                    if (ad != null) {
                        ad.getListener().onClick(ad, null, null);
                    }
                }

                @Override
                public void onVideoComplete() {
                    if (ad != null) {
                        // GDT gives no duration here, so 0L is passed as the completion value.
                        ad.getListener().onVideoComplete(ad, 0L);
                    }
                }

                @Override
                public void onADClose() {
                    if (ad != null) {
                        ad.getListener().onClose(ad);
                    }
                }

                @Override
                public void onError(AdError adError) {
                    // The same SDK error means two things: after a load it is a render failure of
                    // the shown ad, and before a load it is a load failure.
                    if (ad != null) {
                        ad.getListener().onRenderFail(ad, null, adError.getErrorCode(), adError.getErrorMsg());
                    } else {
                        listener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
                    }
                }
            });
            // Custom data and user id must be set on the ad before loadAD so that they travel with
            // the request used for server-side reward verification.
            ServerSideVerificationOptions options = new ServerSideVerificationOptions.Builder()
                    .setCustomData(adRequest.extra1)
                    .setUserId(adRequest.userId)
                    .build();
            rewardVideoAD.setServerSideVerificationOptions(options);
            rewardVideoAD.loadAD();
        }
    }


    @Override
    public AdNetworkType getAdNetworkType() {
        return AdNetworkType.AD_GDT;
    }

}
