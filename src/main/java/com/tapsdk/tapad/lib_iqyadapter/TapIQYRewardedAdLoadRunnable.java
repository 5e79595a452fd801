/*
 * Loads one rewarded video ad through the QySdk client and hands it to the load listener wrapped
 * in a TapIQYRewardedVideoInnerAd. It first checks that adapter initialization succeeded and that
 * a client exists, failing with code -1 otherwise. The SDK callback then reports either the error
 * or a single-element success list.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyRewardVideoAd;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletRewardVideoInnerAd;
import com.tapsdk.tapad.group.model.RewardVideoAdLoadRunnable;

import java.util.Collections;

public class TapIQYRewardedAdLoadRunnable extends RewardVideoAdLoadRunnable {

    @Override
    protected void loadAd(Context context, DirichletAdRequest dirichletAdRequest, IAdIpc.IAdLoadListener<DirichletRewardVideoInnerAd> listener) {
        if (!TapIQYManagerHolder.initSuccess.get()) {
            listener.onLoadFail(-1, "请初始化sdk");
            return;
        }
        QyClient qyClient = QySdk.getAdClient();
        if (qyClient == null) {
            listener.onLoadFail(-1, "爱奇艺创建qyClient 失败");
            return;
        }
        IQYNative iqyNative = qyClient.createAdNative(context);
        // A screen orientation of 1 in the space config becomes 2 for the slot, and any other
        // value becomes 1; the reward amount and name are copied from the request.
        QyAdSlot adSlot = QyAdSlot.newQyAwardAdSlot()
                .codeId(config.getNetworkSpaceId())
                .rewardVideoAdOrientation(config.getSpaceConfig().getScreenOrientation() == 1 ? 2 : 1)
                .rewardAmount(dirichletAdRequest.rewardAmount)
                .rewardTips(dirichletAdRequest.rewardName)
                .build();

        iqyNative.loadRewardVideoAd(adSlot, new IQYNative.RewardVideoAdListener() {
            @Override
            public void onError(int i, String s) {
                listener.onLoadFail(i, s);
            }

            @Override
            public void onRewardVideoAdLoad(IQyRewardVideoAd iQyRewardVideoAd) {
                listener.onLoadSuccess(Collections.singletonList(new TapIQYRewardedVideoInnerAd(iQyRewardVideoAd)));
            }
        });
    }
}
