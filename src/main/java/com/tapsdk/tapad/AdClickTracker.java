/*
 * Builds and sends the click report for an interstitial ad. reportClick turns the click source
 * into area and type labels and gathers elapsed time, orientation, track-back parameters, exposure
 * state and caller data into one map. It sends that map through AdSdkCore, then fires the click
 * monitor links, either through the ad's tracker object or from URLs built for that source.
 * createTime is set at construction and is the base for time_to_click, and getOrientation supplies
 * the interstitial_type suffix.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.tracker.TapADTrackerObject;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.model.entities.DynamicHeader;
import com.tapsdk.tapad.model.entities.RenderStyles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告点击追踪器
 *
 */
public final class AdClickTracker {
    public boolean clicked = false;
    public final com.tapsdk.tapad.model.entities.AdInfo adInfo;
    public final long createTime;
    /**
     * Starts false and is copied into every report as has_valid_exposure, so callers must set it
     * before reportClick for it to count.
     */
    public boolean hasValidExposure;

    public AdClickTracker(com.tapsdk.tapad.model.entities.AdInfo adInfo) {
        this.hasValidExposure = false;
        this.adInfo = adInfo;
        this.createTime = System.currentTimeMillis();
    }

    /**
     * 上报点击事件
     * @param sourceType 点击区域，0=按钮，1=热区，3=内容区域
     * @param extReportParam 扩展参数
     * @param additionalData 额外参数
     */
    public final void reportClick(int sourceType, String extReportParam, java.util.HashMap additionalData) {
        AdInfo currentAdInfo = adInfo;
        if (currentAdInfo != null) {
            // Without track-back data nothing is sent, not even monitor links, because the report
            // needs trackBackData.requestId.
            if (currentAdInfo.trackBackData == null) {
                return;
            }

            java.util.HashMap hashMap = new java.util.HashMap();

            // 映射 click_area 与 click_type 字段
            String clickArea;
            String clickType;
            // Codes other than 0, 1 and 3 fall to the unknown labels; for example, 2 gives
            // unknown_area and unknown.
            if (sourceType == 0) {
                // 按钮区域：navigate 跳转
                clickArea = "button";
                clickType = "navigate";
            } else if (sourceType == 1) {
                // 热区区域：hot_area 跳转
                clickArea = "hot_zone";
                clickType = "hot_area";
            } else if (sourceType == 3) {
                // 内容区域：content 跳转
                clickArea = "content_area";
                clickType = "content";
            } else {
                // 其他未知区域
                clickArea = "unknown_area";
                clickType = "unknown";
            }
            hashMap.put("click_area", clickArea);
            hashMap.put("click_type", clickType);
            hashMap.put("interstitial_type", "graphic_" + getOrientation());
            hashMap.put("time_to_click", System.currentTimeMillis() - createTime);
            hashMap.put("source_type", sourceType); // 保留原始值
            // Order matters: track-back parameters overwrite any fixed key of the same name, and
            // additionalData, put last, overrides both.
            hashMap.putAll(TrackBackParams.build(adInfo));
            hashMap.put("has_valid_exposure", hasValidExposure);
            hashMap.put("additional_info", extReportParam);
            if (additionalData != null && !additionalData.isEmpty()) {
                hashMap.putAll(additionalData);
            }
            // 如果额外参数中没有设置 is_click_supplement，则根据来源自动设置
            if (!hashMap.containsKey("is_click_supplement")) {
                // The caller's value wins when present; otherwise, for example, sourceType 1 gives
                // true and 0 gives false.
                hashMap.put("is_click_supplement", sourceType != 0); // 非按钮来源视为补点击
            }
            // 上报点击事件，传入 adType
            AdSdkCore.getInstance().reportAdClick(adInfo.trackBackData.requestId, adInfo.trackId, AdFormat.InterstitialAd, hashMap);

            // 执行监控链接上报
            TapADTrackerObject tapADTrackerObject = adInfo.tapADTrackerObject;
            // The tracker object takes precedence; monitor URLs are built from clickMonitorUrls
            // only when the ad has none.
            if (tapADTrackerObject != null) {
                tapADTrackerObject.reportClick(sourceType);
            } else {
                ArrayList list = MonitorUrlUtils.buildUrls(sourceType, adInfo.clickMonitorUrls);
                List<DynamicHeader> clickMonitorHeaderListWrapper = adInfo.getClickMonitorHeaderListWrapper();
                MonitorUrlReporter.report((List) list, (HashMap) null, clickMonitorHeaderListWrapper);
            }
        }
    }

    /**
     * 获取横竖屏方向
     * @return "landscape" 或 "portrait"
     */
    public final String getOrientation() {
        if (adInfo != null) {
            RenderStyles renderStyles = adInfo.renderStyles;
            if (renderStyles != null) {
                // orientation=2: 竖屏，其余为横屏
                return renderStyles.orientation != 2 ? "landscape" : "portrait";
            }
        }
        return "portrait"; // 默认返回竖屏
    }
}
