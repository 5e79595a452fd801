/*
 * Loads a GDT ad for a splash slot and hands the results to the load listener. A NativeFeedAd
 * config goes through loadNativeSplashAd and yields one TapGDTNativeSplashInnerAd per returned
 * item. Any other type builds a SplashAD that is only fetched here; it is shown later through
 * TapGDTSplashInnerAd. The SplashAD callbacks are routed to the listener of the wrapper in the ad
 * field once onADLoaded has set it. A static map shared by all instances makes preLoad run once
 * per network space id for the life of the process.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;

import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;
import com.tapsdk.tapad.group.model.SplashAdLoadRunnable;
import com.tapsdk.tapad.group.utils.DirichletADLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TapGDTSplashAdLoadRunnable extends SplashAdLoadRunnable {

    /**
     * Static, so the record of which space ids have already been preloaded is shared by every
     * runnable; a concurrent map lets loads on different threads read and write it.
     */
    private static final Map<String, Boolean> map = new ConcurrentHashMap<>();
    SplashAD splashAD;
    NativeUnifiedAD nativeUnifiedAD;
    TapGDTSplashInnerAd ad;

    @Override
    protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletSplashInnerAd> listener) {
        if (!TapGDTManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "gdt sdk not init");
            return;
        }
        // The config's ad type picks between self-rendered native splash and the SDK's own splash
        // rendering.
        if (config.getAdType() == AdType.NativeFeedAd) {
            DirichletADLogger.d("GDT Splash 使用 NativeFeed 自渲染开屏: " + config.getNetworkSpaceId());
            loadNativeSplashAd(context, adRequest, listener);
        } else {
            DirichletADLogger.d("GDT Splash 使用 ADN 开屏渲染: " + config.getNetworkSpaceId() + ", adType=" + config.getAdType() + ", adSpaceType=" + config.getAdSpaceType());
            splashAD = new SplashAD(context, config.getNetworkSpaceId(), new SplashADListener() {
                @Override
                public void onADDismissed() {
                    if (ad != null) {
                        ad.getListener().onClose(ad);
                    }
                }

                @Override
                public void onNoAD(AdError adError) {
                    listener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
                }

                @Override
                public void onADPresent() {

                }

                @Override
                public void onADClicked() {
                    if (ad != null) {
                        ad.getListener().onClick(ad, null, null);
                    }
                }

                @Override
                public void onADTick(long l) {

                }

                @Override
                public void onADExposure() {
                    if (ad != null) {
                        ad.getListener().onShow(ad, null);
                    }
                }

                @Override
                public void onADLoaded(long expireTime) {
                    // The expiry time from the SDK is stored in the wrapper so that
                    // getExpirationTimestamp can report it later; the request is kept for use
                    // while showing.
                    ad = new TapGDTSplashInnerAd(splashAD, expireTime, adRequest);
                    listener.onLoadSuccess(Collections.singletonList(ad));
                }
            }, (int) config.getTimeout());
            // Only the first load for a given space id calls preLoad. For example, a second
            // runnable for the same id skips straight to fetchAdOnly.
            if (!map.containsKey(config.getNetworkSpaceId())) {
                map.put(config.getNetworkSpaceId(), true);
                splashAD.preLoad();
            }
            // Fetches without displaying; display happens when the wrapper's innerShow calls
            // showAd on a container.
            splashAD.fetchAdOnly();
        }
    }

    private void loadNativeSplashAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletSplashInnerAd> listener) {
        nativeUnifiedAD = new NativeUnifiedAD(context, config.getNetworkSpaceId(), new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(List<NativeUnifiedADData> list) {
                // A null list is treated as empty, so the listener still receives onLoadSuccess,
                // with zero ads.
                List<DirichletSplashInnerAd> res = new ArrayList<>();
                if (list != null) {
                    for (NativeUnifiedADData nativeUnifiedADData : list) {
                        // Each item gets the request and context because the native splash wrapper
                        // renders the ad itself.
                        res.add(new TapGDTNativeSplashInnerAd(nativeUnifiedADData, adRequest, context));
                    }
                }
                listener.onLoadSuccess(res);
            }

            @Override
            public void onNoAD(AdError adError) {
                listener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
            }
        });
        LoadAdParams loadAdParams = new LoadAdParams();
        Map<String, String> devExtra = new HashMap<>();
        // A null query is sent as an empty string, so the dev-extra map always carries the key.
        devExtra.put("query", adRequest.query == null ? "" : adRequest.query);
        loadAdParams.setDevExtra(devExtra);
        // Unlike the rewarded native path, this call passes load params so the query reaches GDT
        // with the request.
        nativeUnifiedAD.loadData(config.getSpaceConfig().getAdsCount(), loadAdParams);
    }


}
