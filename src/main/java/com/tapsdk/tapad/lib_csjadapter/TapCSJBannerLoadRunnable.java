/*
 * Loads CSJ express banners for a Dirichlet banner request and wraps each returned ad in a
 * TapCSJBannerInnerAd. The requested pixel size is first resolved by TapCSJBannerSizeResolver. Its
 * dp values go to the SDK's AdSlot and its pixel values go to each wrapper, so the SDK render size
 * and the view's layout size come from the same result.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;
import android.util.DisplayMetrics;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.model.BannerAdLoadRunnable;

import java.util.ArrayList;
import java.util.List;

public class TapCSJBannerLoadRunnable extends BannerAdLoadRunnable {
    @Override
    protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletBannerInnerAd> listener) {
        // If SDK init has not succeeded, the load fails at once with code 9999 and no SDK request
        // is made.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "请初始化SDK");
            return;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // Missing or non-positive sizes fall back to the screen width and a 2:1 ratio, so the slot
        // always receives a positive dp size.
        TapCSJBannerSizeResolver.Size bannerSize = TapCSJBannerSizeResolver.resolve(
                adRequest.expressViewAcceptedWidth,
                adRequest.expressViewAcceptedHeight,
                displayMetrics.density,
                displayMetrics.widthPixels
        );
        // Both the ad count and the choice between preload and normal loading come from the space
        // config.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.getNetworkSpaceId())
                .setExpressViewAcceptedSize(bannerSize.widthDp, bannerSize.heightDp)
                .setSupportDeepLink(true)
                .setAdCount(config.getSpaceConfig().getAdsCount())
                .setAdLoadType(config.getSpaceConfig().isPreLoad() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .build();
        TTAdSdk.getAdManager()
                .createAdNative(context)
                .loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        listener.onLoadFail(i, s);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        List<DirichletBannerInnerAd> res = new ArrayList<>();
                        // A null or empty result counts as a failure, so onLoadSuccess is never
                        // called with an empty list.
                        if (list == null || list.isEmpty()) {
                            listener.onLoadFail(9999, "Banner广告返回为空");
                            return;
                        }
                        for (TTNativeExpressAd e : list) {
                            res.add(new TapCSJBannerInnerAd(e, context, bannerSize.widthPx, bannerSize.heightPx));
                        }
                        listener.onLoadSuccess(res);
                    }
                });
    }
}
