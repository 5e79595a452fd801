/*
 * Builds and sends page events for one ad page. Every report starts from the request, track and
 * ad-type values given at construction, adds its own fields and hands the map to the shared
 * AdSdkCore reporter under a fixed event name. setExtraParams parks extra fields in pendingParams,
 * and the next reportPageView consumes them, so call order decides which page view they attach to.
 * Each report catches any exception, so a failing report never reaches the caller.
 */
package com.tapsdk.tapad;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告页面事件上报追踪器。
 * <p>
 * 负责广告页面浏览、错误、退出点击等事件的上报。
 */
public final class AdEventTracker {

    public final String requestId;
    public final String trackId;
    public final String adType;

    /** 页面进入时间戳 */
    public long requestTimestamp;

    /** 在 page_view 事件发出前暂存外部追加的参数 */
    public final HashMap<String, Object> pendingParams = new HashMap<>();

    public float progress = 0.0F;
    public float scale = 1.0F;

    public AdEventTracker(String requestId, String trackId, String adType) {
        this.requestId = requestId;
        this.trackId = trackId;
        this.adType = adType;
    }

    /**
     * 暂存需要在 page_view 事件中附带的额外参数。
     * 下次调用 {@link #reportPageView} 时生效，调用后自动清空。
     *
     * @param params 额外参数
     */
    public void setExtraParams(HashMap<String, Object> params) {
        // An empty map drops any pending extras instead of storing an empty entry. The other
        // branch stores a copy, so later changes to the caller's map do not leak into the event.
        if (params.isEmpty()) {
            this.pendingParams.remove("9d54f91e");
        } else {
            this.pendingParams.put("9d54f91e", new HashMap<>(params));
        }
    }

    /**
     * 上报广告页面进入事件。
     *
     * @param pageUrl 页面 URL
     */
    public void reportPageView(String pageUrl) {
        try {
            // The entry time is stamped on each call, so a second page view moves it forward.
            requestTimestamp = System.currentTimeMillis();

            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("request_id", requestId);
            eventData.put("track_id", trackId);
            eventData.put("ad_type", adType);
            eventData.put("page_url", pageUrl);

            // 合并外部通过 setExtraParams 暂存的参数
            Map<String, Object> extra = (Map<String, Object>) pendingParams.remove("9d54f91e");
            if (extra != null && !extra.isEmpty()) {
                // Extras are merged after the base fields, so an extra entry named request_id,
                // track_id, ad_type or page_url replaces the value set above.
                eventData.putAll(extra);
            }

            AdSdkCore.getInstance().reportTimestampedEvent("9d54f91e", eventData);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 上报广告页面加载失败事件。
     *
     * @param errorCode    错误码
     * @param description  错误描述
     * @param url          失败的 URL
     */
    public void reportError(int errorCode, String description, String url) {
        try {
            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("request_id", requestId);
            eventData.put("track_id", trackId);
            eventData.put("ad_type", adType);
            eventData.put("error_code", errorCode);
            eventData.put("error_description", description);
            eventData.put("failing_url", url);

            AdSdkCore.getInstance().reportTimestampedEvent("0b24951c", eventData);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 上报广告页面退出点击事件。
     *
     * @param exitId        退出点 ID
     * @param destinationUrl 目标 URL
     */
    public void reportExit(String exitId, String destinationUrl) {
        try {
            HashMap<String, Object> eventData = new HashMap<>();
            eventData.put("request_id", requestId);
            eventData.put("track_id", trackId);
            eventData.put("ad_type", adType);
            eventData.put("exit_id", exitId);
            eventData.put("destination_url", destinationUrl);

            AdSdkCore.getInstance().reportTimestampedEvent("ca283444", eventData);
        } catch (Exception e) {
            // ignore
        }
    }

}
