/*
 * Requests a batch of native feed ads from the Qy SDK for the configured space, with the count
 * taken from the space config's ad count. Each returned ad is wrapped in TapIQYNativeFeedInnerAd.
 * A failed init check (9999), a missing ad client (-1), an empty result (-1) and the SDK's onError
 * all go to the listener's onLoadFail.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyNativeAd;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletNativeFeedInnerAd;
import com.tapsdk.tapad.group.model.NativeFeedAdLoadRunnable;

import java.util.ArrayList;
import java.util.List;

public class TapIQYNativeFeedAdLoadRunnable extends NativeFeedAdLoadRunnable {
  @Override
  protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletNativeFeedInnerAd> listener) {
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
    //创建AdSlot
    iqyNative.loadNativeAd(QyAdSlot.newQyNativeAdSlot()
        .codeId(config.getNetworkSpaceId())
        .adType(2)
        .adCount(config.getSpaceConfig().getAdsCount())
        .build(), new IQYNative.QYNativeAdListener() {
      @Override
      public void onNativeAdLoad(List<IQyNativeAd> list) {
        // A null or empty list counts as a failure with -1, so onLoadSuccess never gets an empty
        // list. Otherwise the SDK's order is kept.
        if (list == null || list.isEmpty()) {
          listener.onLoadFail(-1, "爱奇艺返回广告为空");
          return;
        }

        List<DirichletNativeFeedInnerAd> res = new ArrayList<>();
        for (IQyNativeAd ad : list) {
          res.add(new TapIQYNativeFeedInnerAd(ad));
        }

        listener.onLoadSuccess(res);
      }

      @Override
      public void onError(int code, String message) {
        listener.onLoadFail(code, message);
      }
    });
  }
}
