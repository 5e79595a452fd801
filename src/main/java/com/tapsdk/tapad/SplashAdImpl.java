/*
 * Wraps one splash AdInfo as a TapSplashAd: it builds the splash view in one of two styles, places
 * it in an activity's content frame or in a given container, and forwards bid results and ad
 * metadata. Both show methods first pass the ad's trackId through AdDebounce and build a new view
 * only when that succeeds. The last built view is kept in splashView so destroyView can detach it.
 * The listener is handed to each view when it is constructed, so setting a listener afterwards
 * does not reach a view already built.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.Map;

public final class SplashAdImpl implements TapSplashAd {

    public final TapAdNative biddingHost;
    public final AdInfo adInfo;
    public View splashView;
    public AdInteractionListener listener;

    public SplashAdImpl(TapAdNative biddingHost, AdInfo info) {
        this.biddingHost = biddingHost;
        this.adInfo = info;
    }

    /**
     * Each call builds a new view object and stores it in splashView, replacing the reference to
     * any earlier one.
     */
    @Override
    public View getSplashView(Activity activity) {
        // renderStyles.renderType 为 1 时使用 SplashStyleOneView，否则使用 SplashStyleTwoView
        if (adInfo.renderStyles.renderType == 1) {
            SplashStyleOneView splashStyleOneView = new SplashStyleOneView(activity, adInfo, this.listener);
            splashView = splashStyleOneView.rootView;
        } else {
            SplashStyleTwoView splashStyleTwoView = new SplashStyleTwoView(activity, adInfo, this.listener);
            splashView = splashStyleTwoView.rootView;
        }
        return splashView;
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity activity) {
        // 未通过 trackId 校验时直接返回
        if (!AdDebounce.tryAcquireAd(AdFormat.SplashAd, adInfo.trackId)) {
            return;
        }
        View splashView = getSplashView(activity);
        // The view is added to android.R.id.content as its last child, so it is drawn above the
        // activity's existing layout.
        FrameLayout contentFrameLayout = activity.getWindow().getDecorView().findViewById(android.R.id.content);
        contentFrameLayout.addView(splashView);
    }

    @Override
    public void show(ViewGroup adContainer) {
        if (!AdDebounce.tryAcquireAd(AdFormat.SplashAd, adInfo.trackId)) {
            return;
        }
        // A view from an earlier show is detached from its parent first, so the same ad is not
        // left attached in two places.
        if (splashView != null) {
            ViewGroup parent = (ViewGroup) splashView.getParent();
            if (parent != null) {
                parent.removeView(splashView);
            }
        }
        if (adInfo.renderStyles.renderType == 1) {
            // The container's own context builds the view here, unlike the Activity overload.
            SplashStyleOneView splashStyleOneView = new SplashStyleOneView(adContainer.getContext(), adInfo, this.listener);
            splashView = splashStyleOneView.rootView;
        } else {
            SplashStyleTwoView splashStyleTwoView = new SplashStyleTwoView(adContainer.getContext(), adInfo, this.listener);
            splashView = splashStyleTwoView.rootView;
        }
        adContainer.addView(splashView);
    }

    @Override
    public void destroyView() {
        if (splashView != null && splashView.getParent() != null) {
            ((ViewGroup) splashView.getParent()).removeView(splashView);
        }
        splashView = null;
    }

    @Override
    public void dispose() {
        // Errors while detaching are swallowed so the listener is still cleared.
        try {
            destroyView();
        } catch (Throwable ignored) {}
        listener = null;
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return adInfo.mediaExtraInfoMap;
    }

    @Override
    public long getExpirationTimestamp() {
        return adInfo.expireTime;
    }

    @Override
    public boolean isValid() {
        // expireTime is multiplied by 1000 before comparing it with
        // DensityUtils.currentTimeMillis(), so it is held in seconds; for example 100 means valid
        // only while the clock reads below 100000 ms.
        return adInfo.expireTime * 1000L > DensityUtils.currentTimeMillis();
    }

    @Override
    public void sendWinNotification(Map<String, Object> map) {
        // Win and loss both go through reportBiddingResult with the splash format; only the
        // boolean differs.
        biddingHost.reportBiddingResult(AdFormat.SplashAd, true, adInfo, map);
    }

    @Override
    public void sendLossNotification(Map<String, Object> map) {
        biddingHost.reportBiddingResult(AdFormat.SplashAd, false, adInfo, map);
    }

    @Override
    public long getPrice() {
        return adInfo.bidPrice;
    }
}
