/*
 * Loads a splash ad through QySdk after the same initialization and client checks as the rewarded
 * loader, failing with code -1 if either check fails. A loaded IQySplash is wrapped in
 * TapIQYSplashInnerAd and delivered as a single-element list. Each SDK callback, whether timeout,
 * error or load, makes exactly one listener call.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQySplash;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletSplashInnerAd;
import com.tapsdk.tapad.group.model.SplashAdLoadRunnable;

import java.util.Collections;

public class TapIQYSplashAdLoadRunnable extends SplashAdLoadRunnable {
    @Override
    protected void loadAd(Context context, DirichletAdRequest dirichletAdRequest, IAdIpc.IAdLoadListener<DirichletSplashInnerAd> listener) {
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
        // The slot takes its preload flag, code id and timeout from the config, and the long
        // timeout is cast to int.
        QyAdSlot adSlot = QyAdSlot.newQySplashAdSlot()
                .supportPreRequest(config.getSpaceConfig().isPreLoad())
                .codeId(config.getNetworkSpaceId())
                .timeout((int)config.getTimeout())
                .build();
        iqyNative.loadSplashAd(adSlot, new IQYNative.SplashAdListener() {
            @Override
            public void onTimeout() {
                // The failure message appends the configured timeout value to a fixed prefix and
                // uses code -1.
                listener.onLoadFail(-1, "开屏请求超时：" + config.getTimeout());
            }

            @Override
            public void onSplashAdLoad(IQySplash iQySplash) {
                listener.onLoadSuccess(Collections.singletonList(new TapIQYSplashInnerAd(iQySplash)));
            }

            @Override
            public void onError(int i, String s) {
                listener.onLoadFail(i, s);
            }
        });
    }
}
