/*
 * Loads one strip-style banner through the Qy SDK for the configured space id and reports the
 * result to the group load listener. It fails at once with code 9999 if TapIQYManagerHolder has
 * not recorded a successful init, and with -1 if no ad client is available. Otherwise the SDK
 * callback decides between success and failure.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.content.Context;

import com.mcto.sspsdk.IQYNative;
import com.mcto.sspsdk.IQyBanner;
import com.mcto.sspsdk.QyAdSlot;
import com.mcto.sspsdk.QyBannerStyle;
import com.mcto.sspsdk.QyClient;
import com.mcto.sspsdk.QySdk;
import com.tapsdk.tapad.group.DirichletAdRequest;
import com.tapsdk.tapad.group.IAdIpc;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.model.BannerAdLoadRunnable;

import java.util.Collections;

public class TapIQYBannerLoadRunnable extends BannerAdLoadRunnable {
  @Override
  protected void loadAd(Context context, DirichletAdRequest adRequest, IAdIpc.IAdLoadListener<DirichletBannerInnerAd> listener) {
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

    // Each request creates a new native loader. A loaded banner is wrapped and delivered as a
    // single-item list.
    IQYNative iqyNative = qyClient.createAdNative(context);
    //创建AdSlot
    iqyNative.loadBannerAd(QyAdSlot.newQyBannerAdSlot()
        .codeId(config.getNetworkSpaceId())
        .bannerStyle(QyBannerStyle.QYBANNER_STRIP)
        .build(), new IQYNative.BannerAdListener() {
      @Override
      public void onError(int code, String message) {
        listener.onLoadFail(code, message);
      }

      @Override
      public void onBannerAdLoad(IQyBanner iQyBanner) {
        listener.onLoadSuccess(Collections.singletonList(new TapIQYBannerInnerAd(iQyBanner)));
      }
    });
  }
}
