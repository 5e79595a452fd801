/*
 * Wraps a loaded Qy banner as a DirichletBannerInnerAd. It forwards the banner's show, click,
 * close, render and video callbacks to the group listener and attaches the banner to the
 * activity's content frame. getInternalBannerView builds the FrameLayout around the SDK view once
 * and caches it, so show, render and innerShow all work on the same container. Price and
 * impression id come from the ad's extra map for bidding, and innerWin and innerLoss pass them to
 * IQYBidInfoReporter.
 */
package com.tapsdk.tapad.lib_iqyadapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.mcto.sspsdk.IQyBanner;
import com.tapsdk.tapad.group.ads.DirichletBannerInnerAd;
import com.tapsdk.tapad.group.utils.UIUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TapIQYBannerInnerAd extends DirichletBannerInnerAd {

    IQyBanner ad;

    /**
     * The listener is registered at construction. Each callback passes this wrapper, not the SDK
     * banner, to the group listener.
     */
    TapIQYBannerInnerAd(IQyBanner ad) {
        this.ad = ad;
        ad.setBannerInteractionListener(new IQyBanner.IAdInteractionListener() {
            @Override
            public void onAdShow() {
                getListener().onShow(TapIQYBannerInnerAd.this, getInternalBannerView());
            }

            @Override
            public void onAdClick() {
                getListener().onClick(TapIQYBannerInnerAd.this, null, null);
            }

            @Override
            public void onAdClose() {
                getListener().onClose(TapIQYBannerInnerAd.this);
            }

            @Override
            public void onRenderSuccess() {
                // A render success is dropped silently when there is no config. It is also dropped
                // when the banner view cannot be obtained yet.
                if (null == getConfig()) {
                    return;
                }

                View view = getInternalBannerView();
                if (view != null) {
                    // Width and height are read from the container when the callback fires, so
                    // both are 0 if it has not been laid out yet.
                    getListener().onRenderSuccess(TapIQYBannerInnerAd.this, view, view.getWidth(), view.getHeight());
                }
            }

            @Override
            public void onAdStart() {
                getListener().onVideoStart(TapIQYBannerInnerAd.this);
            }

            @Override
            public void onAdStop() {
                getListener().onVideoPause(TapIQYBannerInnerAd.this);
            }

            @Override
            public void onAdComplete() {
                getListener().onVideoComplete(TapIQYBannerInnerAd.this, 0);
            }

            @Override
            public void onAdPlayError() {
                // The SDK callback supplies no error details, so -1 and a fixed message are
                // reported.
                getListener().onVideoError(TapIQYBannerInnerAd.this, -1, "爱奇艺banner播放错误");
            }
        });
    }


    /**
     * Caches the wrapper around the SDK banner view. It is built on the first request and reused
     * after that, and access goes through the synchronized getter.
     */
    FrameLayout bannerContainer = null;

    @Override
    protected synchronized View getInternalBannerView() {
        // If the SDK has no view yet, nothing is cached, and the next call tries again.
        if (bannerContainer == null) {
            View bannerView = ad.getBannerView();
            if (null == bannerView) {
                return null;
            }

            bannerContainer = new FrameLayout(bannerView.getContext());
            // The SDK view fills the container, and innerShow positions the container itself.
            bannerContainer.addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return bannerContainer;
    }


    @Override
    protected void innerShow(Activity activity, int baseline, int offset) {
        // The banner is full width with content height. With offset 20, baseline 0 places it 20px
        // below the top, and any other baseline places it 20px above the bottom.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // baseline 0: 顶部对齐，否则底部对齐
        if (baseline == 0) {
            lp.setMargins(0, offset, 0, 0);
            lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        } else {
            lp.setMargins(0, 0, 0, offset);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        }

        View bannerView = getInternalBannerView();
        if (bannerView != null) {
            // Detaching from an earlier parent first lets the same container be shown again.
            // addView throws when the view already has a parent.
            ViewParent originParent = bannerView.getParent();
            if (originParent instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) originParent;
                parent.removeView(bannerView);
            }

            // The banner is added on top of the activity's content frame, the android.R.id.content
            // view of the decor view.
            FrameLayout frameLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            frameLayout.addView(bannerView, lp);
        } else {
            getListener().onRenderFail(this, null, -1, "banner view 为空");
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        ad.destroy();
    }

    @Override
    public boolean isValid() {
        return true;
    }


    @Override
    protected long getAAA() {
        // Parses the "price" entry as a long, so "150" gives 150. A missing key, a non-numeric
        // value such as "1.5", or a null extra map all end in 0, because the check sits inside the
        // try.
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
        // Renames impressionId to request_id and copies price as a string. A missing key is left
        // out rather than stored as null.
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

        // A missing impressionId becomes null here. With org.json, putting a null value leaves
        // impression_id out of the report body.
        String impressionId = extra.get("impressionId");
        // The ad zone is the configured network space id, or an empty string when no config is
        // set.
        String adZone = getConfig() != null ? getConfig().getNetworkSpaceId() : "";
        // secondPrice is sent as the follower price. followBidder is mapped to a DSP name inside
        // the reporter.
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
