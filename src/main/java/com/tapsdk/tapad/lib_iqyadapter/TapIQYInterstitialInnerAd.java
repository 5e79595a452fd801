/*
 * Adapts a loaded Qy full-screen ad to DirichletInterstitialInnerAd. SDK interaction callbacks go
 * to the group listener, while showing and validity checks go straight to the SDK object. Bidding
 * data comes from the ad's extra map, and win and loss outcomes go through IQYBidInfoReporter the
 * same way as in the banner wrapper.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.app.Activity;

import com.mcto.sspsdk.IQyFullScreenAd;
import com.tapsdk.tapad.group.ads.DirichletInterstitialInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TapIQYInterstitialInnerAd extends DirichletInterstitialInnerAd {
  IQyFullScreenAd ad;

  TapIQYInterstitialInnerAd(IQyFullScreenAd ad) {
    this.ad = ad;
    // Errors after loading are reported as render failures and keep the SDK's code and message.
    // The show callback passes no view.
    ad.setAdInteractionListener(new IQyFullScreenAd.AdInteractionListener() {
      @Override
      public void onAdShow() {
        getListener().onShow(TapIQYInterstitialInnerAd.this, null);
      }

      @Override
      public void onAdClick() {
        getListener().onClick(TapIQYInterstitialInnerAd.this, null, null);
      }

      @Override
      public void onError(int code, String message) {
        getListener().onRenderFail(TapIQYInterstitialInnerAd.this, null, code, message);
      }

      @Override
      public void onAdClose() {
        getListener().onClose(TapIQYInterstitialInnerAd.this);
      }

      @Override
      public void onVideoComplete() {
        getListener().onVideoComplete(TapIQYInterstitialInnerAd.this, 0);
      }
    });
  }

  @Override
  public void destroy() {
    super.destroy();
    ad.destroy();
  }

  @Override
  protected void innerShow(Activity activity) {
    ad.showAd(activity);
  }

  @Override
  public boolean isValid() {
    // Delegates to the SDK ad's own validity check.
    return ad.isValid();
  }


  @Override
  protected long getAAA() {
    // Parses the "price" entry as a long. A missing key, a null map or a non-numeric value gives
    // 0.
    Map<String, String> extra = ad.getAdExtra();
    try {
      if (extra.containsKey("price")) {
        return Long.parseLong(extra.get("price"));
      }
    } catch (Exception ignored) {

    }

    return 0;
  }

  @Override
  protected Map<String, Object> getMediaExtraInfo() {
    Map<String, String> extra;
    if (ad != null) {
      extra = ad.getAdExtra();
    } else {
      extra = Collections.emptyMap();
    }

    Map<String, Object> map = new HashMap<>();
    // Only impressionId, renamed to request_id, and price are forwarded, and only when present.
    if (extra.containsKey("impressionId")) {
      map.put("request_id", extra.get("impressionId"));
    }
    if (extra.containsKey("price")) {
      map.put("price", extra.get("price"));
    }

    return UIUtils.transferExtraInfo(map);
  }

  @Override
  public void innerWin(long secondPrice, long winPrice, String followBidder) {
    Map<String, String> extra;
    if (ad != null) {
      extra = ad.getAdExtra();
    } else {
      extra = Collections.emptyMap();
    }

    String impressionId = extra.get("impressionId");
    String adZone = getConfig() != null ? getConfig().getNetworkSpaceId() : "";
    // Sends secondPrice and followBidder as the follower fields. adZone falls back to an empty
    // string when there is no config.
    IQYBidInfoReporter.reportWin(impressionId, adZone, 5564, secondPrice, followBidder);
  }

  @Override
  public void innerLoss(long winPrice, String lossReason, String winBidder) {
    Map<String, String> extra;
    if (ad != null) {
      extra = ad.getAdExtra();
    } else {
      extra = Collections.emptyMap();
    }

    String impressionId = extra.get("impressionId");
    String adZone = getConfig() != null ? getConfig().getNetworkSpaceId() : "";
    // winPrice and winBidder fill the winner fields of the loss report.
    IQYBidInfoReporter.reportLoss(impressionId, adZone, 5564, winPrice, winBidder, 1);
  }
}
