/*
 * Loads CSJ express feed ads for a Dirichlet request, binds a dislike callback to each ad and
 * wraps each in a TapCSJExpressFeedAd. The requested pixel size is converted to dp and used for
 * both the express view size and the image size of the AdSlot. Choosing a dislike reason removes
 * the ad's view from its parent inside this class rather than through the wrapper's listener.
 */
package com.tapsdk.tapad.lib_csjadapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletExpressFeedInnerAd;
import com.tapsdk.tapad.group.model.ExpressFeedAdLoadRunnable;
import com.tapsdk.tapad.group.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class TapCSJExpressFeedAdLoadRunnable extends ExpressFeedAdLoadRunnable {
    @Override
    protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletExpressFeedInnerAd> listener) {
        // If SDK init has not succeeded, the load fails at once with code 9999.
        if (!TapCSJManagerHolder.initSuccess.get()) {
            listener.onLoadFail(9999, "请初始化SDK");
            return;
        }
        // The (int) casts truncate, so a converted width below 1 becomes 0 and is replaced by the
        // screen width below. The height is passed on even when it is 0.
        int width = (int) UIUtils.pxToDp(context, adRequest.expressViewAcceptedWidth);
        int height = (int) UIUtils.pxToDp(context, adRequest.expressViewAcceptedHeight);
        if (width == 0) {
            width = (int) UIUtils.getScreenWidthDp(context);
        }
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(config.getNetworkSpaceId())
                .setAdCount(config.getSpaceConfig().getAdsCount())
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(width, height)
                .setAdLoadType(config.getSpaceConfig().isPreLoad() ? TTAdLoadType.PRELOAD : TTAdLoadType.LOAD)
                .build();

        TTAdSdk.getAdManager()
                .createAdNative(context)
                .loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                    @Override
                    public void onError(int i, String s) {
                        listener.onLoadFail(i, s);
                    }

                    @Override
                    public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                        List<DirichletExpressFeedInnerAd> res = new ArrayList<>();
                        // Each ad gets its dislike callback before it is wrapped, so the callback
                        // is in place before the caller can show the ad.
                        for (TTNativeExpressAd e : list) {
                            bindDislike(context, e);
                            res.add(new TapCSJExpressFeedAd(e));
                        }
                        listener.onLoadSuccess(res);
                    }
                });

    }

    private void bindDislike(Context context, TTNativeExpressAd ad) {

        // The context is cast to Activity because the dislike callback registration takes one.
        ad.setDislikeCallback((Activity) context, new TTAdDislike.DislikeInteractionCallback() {
            @Override
            public void onShow() {

            }

            @Override
            public void onSelected(int i, String s, boolean b) {
                // Removal errors, such as a view that has no parent yet, are swallowed so that a
                // dislike choice never throws out of the callback.
                try {
                    View view = ad.getExpressAdView();
                    ViewGroup viewGroup = (ViewGroup) view.getParent();
                    viewGroup.removeView(view);
                } catch (Exception e) {
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }
}
