/*
 * Requests express feed ads from the network SDK and turns each returned view into a
 * TapGDTExpressFeedAd. loadAd converts the requested size, builds a NativeExpressAD with a
 * listener and asks for the configured ad count. The listener maps each SDK view to its wrapper,
 * so per-view render, exposure, click and close callbacks reach the matching wrapper's listener.
 * Views the map does not hold are ignored. onNoAD counts as a load failure only before any ads
 * have arrived.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.content.Context;
import android.util.Log;

import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.model.ExpressFeedAdLoadRunnable;
import com.tapsdk.tapad.group.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class TapGDTExpressFeedAdLoadRunnable extends ExpressFeedAdLoadRunnable {

    /**
     * Kept in a field so the anonymous listener can pass the same loader into every wrapper it
     * creates.
     */
    NativeExpressAD nativeExpressAD;

    @Override
    protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletExpressFeedInnerAd> listener) {

        if (!TapGDTManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "gdt sdk not init");
            return;
        }

        // Both pixel sizes go through UIUtils.pxToDp before building ADSize, and the int cast
        // drops any fraction, so 2.9 becomes 2.
        int width = (int) UIUtils.pxToDp(context, adRequest.expressViewAcceptedWidth);
        int height = (int) UIUtils.pxToDp(context, adRequest.expressViewAcceptedHeight);

        // A size that is 0 after conversion becomes -2 for height and -1 for width, the values
        // Android uses for WRAP_CONTENT and MATCH_PARENT. For example, a request of 0 by 0 px
        // gives ADSize(-1, -2).
        if (height == 0)
            height = -2;
        if (width == 0)
            width = -1;

        nativeExpressAD = new NativeExpressAD(context, new ADSize(width, height), config.getNetworkSpaceId(), new NativeExpressAD.NativeExpressADListener() {

            // Created once per load; callbacks look up wrappers by the exact view object the SDK
            // passes back.
            final ConcurrentHashMap<NativeExpressADView, TapGDTExpressFeedAd> map = new ConcurrentHashMap<>();

            // Becomes true when onADLoaded runs, after which onNoAD only logs.
            boolean loadSuccess = false;

            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                loadSuccess = true;
                List<DirichletExpressFeedInnerAd> res = new ArrayList<>();
                // Each view gets its own wrapper, registered in the map before the list reaches
                // the listener, so callbacks fired right after onLoadSuccess can find it.
                for (NativeExpressADView nadv : adList) {
                    TapGDTExpressFeedAd ad = new TapGDTExpressFeedAd(nativeExpressAD, nadv);
                    map.put(nadv, ad);
                    res.add(ad);
                }
                listener.onLoadSuccess(res);
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
                // Both checks ensure a wrapper exists for this view before its listener is called;
                // the same pattern guards every per-view callback below.
                if (!map.containsKey(adView))
                    return;
                TapGDTExpressFeedAd ad = map.get(adView);
                if (ad == null) {
                    return;
                }
                // No failure details are given here, so -1 and an empty message are passed.
                ad.getListener().onRenderFail(ad, adView, -1, "");
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
                if (!map.containsKey(adView))
                    return;
                TapGDTExpressFeedAd ad = map.get(adView);
                if (ad == null) {
                    return;
                }
                // No rendered size is available, so 0 is passed for width and height.
                ad.getListener().onRenderSuccess(ad, adView, 0f, 0f);
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
                if (!map.containsKey(adView))
                    return;
                TapGDTExpressFeedAd ad = map.get(adView);
                if (ad == null) {
                    return;
                }
                ad.getListener().onShow(ad, adView);
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
                if (!map.containsKey(adView))
                    return;
                TapGDTExpressFeedAd ad = map.get(adView);
                if (ad == null) {
                    return;
                }
                ad.getListener().onClick(ad, adView, null);
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                if (!map.containsKey(adView))
                    return;
                TapGDTExpressFeedAd ad = map.get(adView);
                if (ad == null) {
                    return;
                }
                ad.getListener().onClose(ad);
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {

            }

            @Override
            public void onNoAD(AdError adError) {
                // Before any ad has arrived this is the load's failure. After a success the load
                // listener has already been answered, so the code and message are only logged.
                if (!loadSuccess) {
                    listener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
                } else {
                    Log.i("TapADN", "广告渲染失败，失败原因" + adError.getErrorCode() + "," + adError.getErrorMsg());
                }
            }
        });
        // The ad count comes from the space config, and each ad returned becomes one wrapper in
        // the success list.
        nativeExpressAD.loadAD(config.getSpaceConfig().getAdsCount());
    }
}
