/*
 * Holds the settings for one ad source slot under an ad space. These cover which network and
 * bidding mode it uses, its price, rebate, timeout, level and display options, plus references to
 * the media and ad-space configs it belongs to. The nested Builder fills every field and hands out
 * a new object from build(); after that, only the media config can be swapped, through
 * bindMediaConfig. toMap flattens the slot together with its space config into a snake_case map
 * for a request, and toString gives a short JSON summary.
 */
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.AdType;
import com.tapsdk.tapad.group.BiddingType;
import com.tapsdk.tapad.group.http.RequestInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdCodeBitConfig {
    private BiddingType biddingType = BiddingType.RTB;// 竞价类型(RTB or BIDDING)
    private AdNetworkType adNetworkType; // 广告网络类型(TapTap,CSJ,GDT)
    /**
     * Builder.build always overwrites this; the builder starts at 1000 and accepts only positive
     * values.
     */
    private long timeout;   // 广告超时时间
    private long price; // 价格
    String networkSpaceId;  // 渠道广告位id
    private MediaConfig mediaConfig;
    private AdSpaceConfig spaceConfig;
    private int level;
    private int insertStyle;
    private long rebate;
    private boolean isAllowCached = true;
    private long afterRebatePrice = 0;
    private AdType adType = AdType.UNKOWN;
    private AdUIConfig adUIConfig;
    private int screenType = 2; // 屏幕方向
    private AdType adSpaceType = AdType.UNKOWN;
    private boolean isBoxItemFlag = false;
    private String extraStr = "";

    /**
     * Replaces the media config in place on an already built object, which changes the
     * network_media_id that later toMap and toString calls report.
     */
    public void bindMediaConfig(MediaConfig mediaConfig) {
        this.mediaConfig = mediaConfig;
    }

    public AdNetworkType getAdNetworkType() {
        return adNetworkType;
    }

    public AdType getAdSpaceType() {
        return adSpaceType;
    }

    public AdType getAdType() {
        return adType;
    }

    public AdUIConfig getAdUIConfig() {
        return adUIConfig;
    }

    public long getAfterRebatePrice() {
        return afterRebatePrice;
    }

    public BiddingType getBiddingType() {
        return biddingType;
    }

    public String getExtraStr() {
        return extraStr;
    }

    public int getInsertStyle() {
        return insertStyle;
    }

    public int getLevel() {
        return level;
    }

    public MediaConfig getMediaConfig() {
        return mediaConfig;
    }

    public String getNetworkSpaceId() {
        return networkSpaceId;
    }

    public long getPrice() {
        return price;
    }

    public long getRebate() {
        return rebate;
    }

    public int getScreenType() {
        return screenType;
    }

    public AdSpaceConfig getSpaceConfig() {
        return spaceConfig;
    }

    public long getTimeout() {
        return timeout;
    }

    public boolean isAllowCached() {
        return isAllowCached;
    }

    public boolean isBoxItemFlag() {
        return isBoxItemFlag;
    }

    /**
     * Builds a fresh HashMap on each call; ri must be non-null because its request id is read
     * first. Null enums become -1 and a missing media config gives an empty media id. With no
     * space config bound, the space-derived keys fall back to fixed values: space_id 0, ads_count
     * 1, callback_verify 1, concurrent_count 5, rtb_timeout 10000, waterfall_timeout 20000,
     * version 0, is_preload false, and empty group_id and extra_info. afterRebatePrice, adType,
     * adUIConfig, screenType, adSpaceType, isBoxItemFlag and extraStr are not written.
     */
    public Map<String, Object> toMap(RequestInfo ri) {
        Map<String, Object> map = new HashMap<>();
        map.put("request_id", ri.getRequestId());
        map.put("network_type", adNetworkType == null ? -1 : adNetworkType.getValue());
        map.put("network_media_id", mediaConfig == null ? "" : mediaConfig.getMediaId());
        // No fallback here, so the value is null when the builder never set a network space id.
        map.put("network_space_id", networkSpaceId);
        map.put("space_id", spaceConfig == null ? 0L : spaceConfig.getSpaceId());
        map.put("bidding_type", biddingType == null ? -1 : biddingType.getValue());
        map.put("price", price);
        map.put("insert_style", insertStyle);
        map.put("is_cached", isAllowCached);
        map.put("level", level);
        map.put("rebate", rebate);
        map.put("ads_count", spaceConfig == null ? 1 : spaceConfig.getAdsCount());
        map.put("callback_verify", spaceConfig == null ? 1 : spaceConfig.getCallbackVerify());
        map.put("concurrent_count", spaceConfig == null ? 5 : spaceConfig.getConcurrentCount());
        map.put("group_id", spaceConfig == null ? "" : spaceConfig.getGroupId());
        map.put("is_preload", spaceConfig != null && spaceConfig.isPreLoad());
        map.put("rtb_timeout", spaceConfig == null ? 10000L : spaceConfig.getRtbTimeout());
        map.put("version", spaceConfig == null ? 0L : spaceConfig.getVersion());
        map.put("waterfall_timeout", spaceConfig == null ? 20000L : spaceConfig.getWaterfallTimeout());
        // The slot's own timeout, kept separate from the space-level rtb_timeout and
        // waterfall_timeout written above.
        map.put("timeout", timeout);
        map.put("extra_info", spaceConfig == null ? "" : spaceConfig.getExtraInfo());
        return map;
    }

    @Override
    public String toString() {
        // Only three identifying values go into the JSON. If the JSON library throws
        // JSONException, the method returns an empty string instead of propagating it.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("networkSpaceId", networkSpaceId);
            jsonObject.put("adNetworkType", adNetworkType);
            jsonObject.put("mediaId", mediaConfig == null ? "" : mediaConfig.getMediaId());
            return jsonObject.toString();
        } catch (JSONException ignore) {
            return "";
        }

    }

    /**
     * Collects values through fluent setters that each return this, so calls chain. Unset values
     * keep the defaults below: RTB bidding, timeout 1000, caching allowed, unknown ad and space
     * types. build() can be called repeatedly; each call yields a new AdCodeBitConfig that holds
     * the same MediaConfig, AdSpaceConfig and AdUIConfig references the builder holds.
     */
    public static final class Builder {
        private BiddingType biddingType = BiddingType.RTB;
        private AdNetworkType adNetworkType;
        /**
         * Used when withTimeout is never called or only ever gets non-positive values.
         */
        private long timeout = 1000;
        private long price;
        private String networkSpaceId;
        private MediaConfig mediaConfig;
        private AdSpaceConfig spaceConfig;
        private int level;
        private int insertStyle;
        private long rebate = 0;
        private boolean isAllowCached = true;
        private long afterRebatePrice = 0;
        private AdType adType = AdType.UNKOWN;
        private AdUIConfig adUIConfig;
        private int screenType = 2; // 屏幕方向
        private AdType adSpaceType = AdType.UNKOWN; // 广告位类型
        private boolean isBoxItemFlag = false;  // 合板广告
        private String extraStr = "";   // 扩展字段


        public Builder() {
        }

        /**
         * Copies all eighteen fields one by one, so a field added to the outer class must also be
         * added here or it keeps the outer class's own initial value.
         */
        public AdCodeBitConfig build() {
            AdCodeBitConfig adCodeBitConfig = new AdCodeBitConfig();
            adCodeBitConfig.adNetworkType = this.adNetworkType;
            adCodeBitConfig.price = this.price;
            adCodeBitConfig.networkSpaceId = this.networkSpaceId;
            adCodeBitConfig.rebate = this.rebate;
            adCodeBitConfig.timeout = this.timeout;
            adCodeBitConfig.level = this.level;
            adCodeBitConfig.biddingType = this.biddingType;
            adCodeBitConfig.mediaConfig = this.mediaConfig;
            adCodeBitConfig.spaceConfig = this.spaceConfig;
            adCodeBitConfig.insertStyle = this.insertStyle;
            adCodeBitConfig.isAllowCached = isAllowCached;
            adCodeBitConfig.afterRebatePrice = afterRebatePrice;
            adCodeBitConfig.adType = adType;
            adCodeBitConfig.adUIConfig = adUIConfig;
            adCodeBitConfig.screenType = screenType;
            adCodeBitConfig.adSpaceType = adSpaceType;
            adCodeBitConfig.isBoxItemFlag = isBoxItemFlag;
            adCodeBitConfig.extraStr = extraStr;
            return adCodeBitConfig;
        }

        public Builder isBoxItemFlag(boolean isBoxItemFlag) {
            this.isBoxItemFlag = isBoxItemFlag;
            return this;
        }

        public Builder withAdNetworkType(AdNetworkType val) {
            adNetworkType = val;
            return this;
        }

        public Builder withAdSpaceType(AdType adSpaceType) {
            this.adSpaceType = adSpaceType;
            return this;
        }

        public Builder withAdType(AdType adType) {
            this.adType = adType;
            return this;
        }

        public Builder withAdUIConfig(AdUIConfig adUIConfig) {
            this.adUIConfig = adUIConfig;
            return this;
        }

        public Builder withAfterRebatePrice(long afterRebatePrice) {
            this.afterRebatePrice = afterRebatePrice;
            return this;
        }

        public Builder withBiddingType(BiddingType val) {
            biddingType = val;
            return this;
        }

        public Builder withExtraStr(String extraStr) {
            this.extraStr = extraStr;
            return this;
        }

        public Builder withInsertStyle(int insertStyle) {
            this.insertStyle = insertStyle;
            return this;
        }

        public Builder withIsAllowCached(boolean isAllowCached) {
            this.isAllowCached = isAllowCached;
            return this;
        }

        public Builder withLevel(int val) {
            level = val;
            return this;
        }

        public Builder withMediaConfig(MediaConfig val) {
            mediaConfig = val;
            return this;
        }

        public Builder withNetworkSpaceId(String val) {
            networkSpaceId = val;
            return this;
        }

        public Builder withPrice(long val) {
            price = val;
            return this;
        }

        public Builder withRebate(long val) {
            rebate = val;
            return this;
        }

        public Builder withScreenType(int screenType) {
            this.screenType = screenType;
            return this;
        }

        public Builder withSpaceConfig(AdSpaceConfig val) {
            spaceConfig = val;
            return this;
        }

        public Builder withTimeout(long val) {
            // Non-positive input is ignored and the previous value stays, e.g. withTimeout(500)
            // then withTimeout(0) leaves 500.
            if (val > 0) {
                timeout = val;
            }
            return this;
        }
    }
}
