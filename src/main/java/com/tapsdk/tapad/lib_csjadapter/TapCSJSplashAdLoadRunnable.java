/*
 * Loads a CSJ splash ad for the framework in one of two ways chosen by config.getAdType().
 * NativeFeedAd goes through loadNativeSplashAd, which requests feed ads and wraps each in
 * TapCSJNativeSplashInnerAd. Any other type uses the SDK splash loader and reports success only
 * after rendering succeeds, wrapping the result in TapCSJSplashInnerAd. Sizes come from the
 * request when positive and otherwise from the screen, oriented by config.getScreenType(). Nothing
 * is requested unless TapCSJManagerHolder.initSuccess is set.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.content.Context;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;
import com.tapsdk.tapad.group.model.SplashAdLoadRunnable;
import com.tapsdk.tapad.group.utils.DirichletADLogger;
import com.tapsdk.tapad.group.utils.UIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TapCSJSplashAdLoadRunnable extends SplashAdLoadRunnable {

    @Override
    protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletSplashInnerAd> listener) {
        // Without a successful SDK init the load fails at once with code -1.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            listener.onLoadFail(-1, "\u8bf7\u521d\u59cb\u5316sdk");
            return;
        }

        if (config.getAdType() == AdType.NativeFeedAd) {
            DirichletADLogger.d("CSJ Splash \u4f7f\u7528 NativeFeed \u81ea\u6e32\u67d3\u5f00\u5c4f: " + config.getNetworkSpaceId());
            loadNativeSplashAd(context, adRequest, listener);
            return;
        }

        DirichletADLogger.d("CSJ Splash \u4f7f\u7528 ADN \u5f00\u5c4f\u6e32\u67d3: "
                + config.getNetworkSpaceId()
                + ", adType=" + config.getAdType()
                + ", adSpaceType=" + config.getAdSpaceType());
        // The view size is resolved in pixels and converted to dp for the express size. PRELOAD is
        // chosen when config.isAllowCached() is true.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.getNetworkSpaceId())
                .setAdLoadType(config.isAllowCached() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .setExpressViewAcceptedSize(
                        UIUtils.pxToDp(context, resolveViewWidth(context, adRequest)),
                        UIUtils.pxToDp(context, resolveViewHeight(context, adRequest))
                )
                .build();

        // Load failure, render success and render failure all pass through this flag, so the
        // listener gets at most one result. The config timeout, cast to int, is passed as the
        // loader's last argument.
        AtomicBoolean callbackSent = new AtomicBoolean(false);
        TTAdSdk.getAdManager().createAdNative(context).loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {
                // 等待渲染成功回调后再对外回调加载成功
            }

            @Override
            public void onSplashLoadFail(CSJAdError csjAdError) {
                if (callbackSent.compareAndSet(false, true)) {
                    listener.onLoadFail(csjAdError.getCode(), csjAdError.getMsg());
                }
            }

            // Success is reported only here, after rendering, so a loaded ad that fails to render
            // becomes a load failure.
            @Override
            public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                if (callbackSent.compareAndSet(false, true)) {
                    listener.onLoadSuccess(Collections.singletonList(new TapCSJSplashInnerAd(csjSplashAd, adRequest)));
                }
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {
                if (callbackSent.compareAndSet(false, true)) {
                    listener.onLoadFail(csjAdError.getCode(), csjAdError.getMsg());
                }
            }
        }, (int) config.getTimeout());
    }

    private void loadNativeSplashAd(Context context,
                                    DirichletAdRequest adRequest,
                                    IAdIpc.IAdLoadListener<DirichletSplashInnerAd> listener) {
        // The feed path passes the image size in pixels, with no dp conversion, and takes the ad
        // count from the space config.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.getNetworkSpaceId())
                .setAdCount(config.getSpaceConfig().getAdsCount())
                .setImageAcceptedSize(
                        resolveImageWidth(context, adRequest),
                        resolveImageHeight(context, adRequest)
                )
                .setAdLoadType(config.isAllowCached() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .build();

        TTAdSdk.getAdManager().createAdNative(context).loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                listener.onLoadFail(code, message);
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> list) {
                List<DirichletSplashInnerAd> res = new ArrayList<>();
                // A null list reports success with an empty list.
                if (list != null) {
                    for (TTFeedAd item : list) {
                        res.add(new TapCSJNativeSplashInnerAd(item));
                    }
                }
                listener.onLoadSuccess(res);
            }
        });
    }

    /**
     * Request image width if positive, else the view width, which falls back to the screen.
     * Example: image width 0 and view width 720 gives 720.
     */
    private int resolveImageWidth(Context context, DirichletAdRequest adRequest) {
        if (adRequest.expressImageAcceptedWidth > 0) {
            return adRequest.expressImageAcceptedWidth;
        }
        return resolveViewWidth(context, adRequest);
    }

    private int resolveImageHeight(Context context, DirichletAdRequest adRequest) {
        if (adRequest.expressImageAcceptedHeight > 0) {
            return adRequest.expressImageAcceptedHeight;
        }
        return resolveViewHeight(context, adRequest);
    }

    /**
     * Positive request width wins; otherwise the screen side chosen by resolveScreenDimension.
     */
    private int resolveViewWidth(Context context, DirichletAdRequest adRequest) {
        if (adRequest.expressViewAcceptedWidth > 0) {
            return adRequest.expressViewAcceptedWidth;
        }
        return resolveScreenDimension(context, true);
    }

    private int resolveViewHeight(Context context, DirichletAdRequest adRequest) {
        if (adRequest.expressViewAcceptedHeight > 0) {
            return adRequest.expressViewAcceptedHeight;
        }
        return resolveScreenDimension(context, false);
    }

    /**
     * Screen type 1 makes the width the longer side and type 2 makes it the shorter side; any
     * other type uses the sizes as reported. Example: a 1080x2400 px screen with type 1 gives
     * width 2400 and height 1080.
     */
    private int resolveScreenDimension(Context context, boolean width) {
        int screenWidth = UIUtils.getScreenWidthInPx(context);
        int screenHeight = UIUtils.getScreenHeightInPx(context);

        if (config.getScreenType() == 1) {
            return width ? Math.max(screenWidth, screenHeight) : Math.min(screenWidth, screenHeight);
        }
        if (config.getScreenType() == 2) {
            return width ? Math.min(screenWidth, screenHeight) : Math.max(screenWidth, screenHeight);
        }

        return width ? screenWidth : screenHeight;
    }
}
