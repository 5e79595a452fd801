/*
 * Handles the banner's button click. It reports the click to AdSdkCore as a Banner click with its
 * area and layout type, fires the ad's click monitor URLs, and then hands the ad to the
 * component's listener.
 */
package com.tapsdk.tapad;

import android.view.View;

import java.util.HashMap;

/**
 * The action button of a banner component's content: the click is reported, with the ad's click
 * monitors, and handed to the component's listener.
 */
public final class BannerContentHandler {
    public final BannerComponent owner;

    public BannerContentHandler(BannerComponent owner) {
        this.owner = owner;
    }

    public final void onActionClick(View view) {
        // With no listener, nothing is reported, so a click is counted only when something will
        // handle it.
        if (owner.listener == null) {
            return;
        }
        // Missing trackBackData sends an empty request id rather than failing.
        String requestId = owner.adInfo.trackBackData != null ? owner.adInfo.trackBackData.requestId : "";
        HashMap<String, Object> extraData = new HashMap<>();
        extraData.put("click_area", "button");
        extraData.put("layout_type", owner.config.orientation.name().toLowerCase());
        AdSdkCore.getInstance().reportAdClick(requestId, owner.adInfo.trackId, AdFormat.Banner, extraData);
        MonitorUrlReporter.report(MonitorUrlUtils.buildUrls(0, owner.adInfo.clickMonitorUrls), null,
                owner.adInfo.getClickMonitorHeaderListWrapper());
        owner.listener.onClickSupplement(owner.adInfo);
    }
}
