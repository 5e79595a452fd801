/*
 * Requests a full-screen ad from the Qy SDK and passes the result to the group load listener as a
 * one-element list of TapIQYInterstitialInnerAd. The same two checks as the other loaders run
 * first: no successful init gives code 9999, and no ad client gives -1.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyFullScreenAd;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.model.InterstitialAdLoadRunnable;

import java.util.Collections;

public class TapIQYInterstitialAdLoadRunnable extends InterstitialAdLoadRunnable {

  @Override
  protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletInterstitialInnerAd> listener) {
    if (!TapIQYManagerHolder.initSuccess.get()) {
      listener.onLoadFail(9999, "请初始化SDK");
      return;
    }

    //创建adClient，用于管理广告加载请求
    QyClient qyClient = QySdk.getAdClient();
    if (qyClient == null) {
      listener.onLoadFail(-1, "爱奇艺创建qyClient 失败");
      return;
    }

    IQYNative iqyNative = qyClient.createAdNative(context);
    // Unlike the banner and native slots, this slot also sets the configured timeout, cast from
    // long to the int the builder takes.
    QyAdSlot adSlot = QyAdSlot.newQyAdSlot()
        .codeId(config.getNetworkSpaceId())
        .timeout((int) config.getTimeout())
        .build();
    iqyNative.loadFullScreenAd(adSlot, new IQYNative.FullScreenAdListener() {
      @Override
      public void onFullScreenAdLoad(IQyFullScreenAd iQyFullScreenAd) {
        listener.onLoadSuccess(Collections.singletonList(new TapIQYInterstitialInnerAd(iQyFullScreenAd)));
      }

      @Override
      public void onError(int code, String message) {
        listener.onLoadFail(code, message);
      }
    });
  }
}
