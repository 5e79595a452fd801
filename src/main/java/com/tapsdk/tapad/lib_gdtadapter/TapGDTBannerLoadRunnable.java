/*
 * Loads one banner ad from the network SDK and hands it to the mediation load listener. loadAd
 * checks SDK initialisation and that the context is an Activity. It then builds the
 * UnifiedBannerView with a callback object, sizes it from the request and starts the load. The
 * callback creates the wrapper ad on receipt and routes later exposure, close and click events to
 * that wrapper's listener.
 */
package com.tapsdk.tapad.lib_gdtadapter;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.model.BannerAdLoadRunnable;

import java.util.Collections;

public class TapGDTBannerLoadRunnable extends BannerAdLoadRunnable {

    /**
     * Assigned before loadAD runs, so the callbacks that read it see the created view.
     */
    UnifiedBannerView bannerView;

    /**
     * Null until onADReceive; the event callbacks check it, so nothing is forwarded before the
     * wrapper exists.
     */
    TapGDTBannerInnerAd ad;

    @Override
    protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletBannerInnerAd> listener) {

        // Ends the load at once with code 9999 when the SDK holder has not recorded a successful
        // init.
        if (!TapGDTManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "gdt sdk not init");
            return;
        }

        Activity activity = null;
        // UnifiedBannerView is built with an Activity, so any other Context type makes the load
        // fail here instead.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        if (activity == null) {
            listener.onLoadFail(9999, "context 上下文错误，请传入 activity");
            return;
        }

        bannerView = new UnifiedBannerView(activity, config.getNetworkSpaceId(), new UnifiedBannerADListener() {
            @Override
            public void onNoAD(AdError adError) {
                listener.onLoadFail(adError.getErrorCode(), adError.getErrorMsg());
            }

            @Override
            public void onADReceive() {
                ad = new TapGDTBannerInnerAd(bannerView);
                listener.onLoadSuccess(Collections.singletonList(ad));
            }

            @Override
            public void onADExposure() {
                if (ad != null) {
                    ad.getListener().onShow(ad, bannerView);
                }
            }

            @Override
            public void onADClosed() {
                if (ad != null) {
                    ad.getListener().onClose(ad);
                }
            }

            @Override
            public void onADClicked() {
                if (ad != null) {
                    ad.getListener().onClick(ad, null, null);
                }
            }

            @Override
            public void onADLeftApplication() {

            }
        });

        // A width of -1 or 0 means the banner fills the parent's width and wraps its height.
        // Otherwise the width is used in pixels, and the height is used too only when it is
        // neither -1 nor 0. For example, 720 by 0 gives 720 px wide and wrap-content tall.
        if (adRequest.expressViewAcceptedWidth == -1 || adRequest.expressViewAcceptedWidth == 0) {
            bannerView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        } else {
            if (adRequest.expressViewAcceptedHeight == -1 || adRequest.expressViewAcceptedHeight == 0) {
                bannerView.setLayoutParams(new FrameLayout.LayoutParams(adRequest.expressViewAcceptedWidth, FrameLayout.LayoutParams.WRAP_CONTENT));
            } else {
                bannerView.setLayoutParams(new FrameLayout.LayoutParams(adRequest.expressViewAcceptedWidth, adRequest.expressViewAcceptedHeight));
            }
        }

        // Set, like the layout params, before loadAD is called, so it applies to this load.
        bannerView.setRefresh(0);

        // Starts the asynchronous load; the outcome arrives through onADReceive or onNoAD above.
        bannerView.loadAD();
    }
}
