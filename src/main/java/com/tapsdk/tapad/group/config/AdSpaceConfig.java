/*
 * Describes one ad space: id, version, group, concurrency limit, number of ads to return, RTB and
 * waterfall timeouts, and caching, callback and screen settings. The constructor is private, so
 * objects come only from AdSpaceConfigBuilder, whose build() copies every setting into a new
 * instance. After that, doubleWindow is the only value that can change. AdCodeBitConfig.toMap
 * reads most of these getters to fill its request map.
 */
package com.tapsdk.tapad.group.config;

public class AdSpaceConfig{
    long spaceId;                 //广告位id
    int concurrentCount;          //最大并发请求数
    boolean isPreLoad;            //是否是预加载广告位
    long version;                 //广告位当前版本号
    String groupId;               //自定义加载策略时，对应的分组ID
    long minaId;
    int adsCount = 1;             //加载返回广告个数
    long rtbTimeout;
    long waterfallTimeout;
    private int callbackVerify = 1;
    private boolean isCached = true;
    private boolean doubleWindow = false;
    private int screenOrientation = 2;
    private String extraInfo = "";

    private AdSpaceConfig() {

    }

    public int getAdsCount() {
        return adsCount;
    }

    public int getCallbackVerify() {
        return callbackVerify;
    }

    public int getConcurrentCount() {
        return concurrentCount;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getMinaId() {
        return minaId;
    }

    public long getRtbTimeout() {
        return rtbTimeout;
    }

    public int getScreenOrientation() {
        return screenOrientation;
    }

    public long getSpaceId() {
        return spaceId;
    }

    public long getVersion() {
        return version;
    }

    public long getWaterfallTimeout() {
        return waterfallTimeout;
    }

    public boolean isCached() {
        return isCached;
    }

    public boolean isDoubleWindow() {
        return doubleWindow;
    }

    public boolean isPreLoad() {
        return isPreLoad;
    }

    /**
     * Changes the object in place, so every holder of this reference sees the new value.
     */
    public void setDoubleWindow(boolean doubleWindow) {
        this.doubleWindow = doubleWindow;
    }

    /**
     * Defaults when a setter is never called: space id 0, concurrency 5, one ad, RTB timeout
     * 20000, waterfall timeout 30000, caching on, callback verify 1, and an empty group id and
     * extra info. Each build() call returns a separate object, so one builder can produce several
     * configs.
     */
    public static final class AdSpaceConfigBuilder {
        private long spaceId = 0;
        private int concurrentCount = 5;
        private boolean isPreLoad = false;
        private long version = 0;
        private String groupId = "";
        private long minaId = 0L;
        private int adsCount = 1;
        private long rtbTimeout = 20000;
        private long waterfallTimeout = 30000;
        private int callbackVerify = 1;
        private boolean isCached = true;
        private boolean doubleWindow = false;
        private int screenOrientation = 2;
        private String extraInfo = "";

        public AdSpaceConfigBuilder() {
        }

        public AdSpaceConfig build() {
            AdSpaceConfig building = new AdSpaceConfig();
            building.spaceId = this.spaceId;
            building.isPreLoad = this.isPreLoad;
            building.version = this.version;
            building.groupId = this.groupId;
            building.minaId = this.minaId;
            building.concurrentCount = this.concurrentCount;
            building.adsCount = this.adsCount;
            building.rtbTimeout = this.rtbTimeout;
            building.waterfallTimeout = this.waterfallTimeout;
            building.callbackVerify = this.callbackVerify;
            building.isCached = this.isCached;
            building.doubleWindow = this.doubleWindow;
            building.screenOrientation = this.screenOrientation;
            building.extraInfo = this.extraInfo;
            return building;
        }

        public AdSpaceConfigBuilder withAdsCount(int val) {
            // Counts and timeouts ignore non-positive input and keep the earlier value; for
            // example withAdsCount(0) leaves adsCount at 1 and withRtbTimeout(-1) leaves 20000.
            if (val > 0) {
                adsCount = val;
            }
            return this;
        }

        public AdSpaceConfigBuilder withCallbackVerify(int callbackVerify) {
            this.callbackVerify = callbackVerify;
            return this;
        }

        public AdSpaceConfigBuilder withConcurrentCount(int val) {
            if (val > 0) {
                concurrentCount = val;
            }
            return this;
        }

        public AdSpaceConfigBuilder withDoubleWindow(boolean val) {
            doubleWindow = val;
            return this;
        }

        public AdSpaceConfigBuilder withExtraInfo(String extraInfo) {
            // Null becomes an empty string, so a built config never returns null from
            // getExtraInfo; groupId has no such guard and can be null.
            this.extraInfo = extraInfo == null ? "" : extraInfo;
            return this;
        }

        public AdSpaceConfigBuilder withGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public AdSpaceConfigBuilder withIsCached(boolean isCached) {
            this.isCached = isCached;
            return this;
        }

        public AdSpaceConfigBuilder withIsPreLoad(boolean isPreLoad) {
            this.isPreLoad = isPreLoad;
            return this;
        }

        public AdSpaceConfigBuilder withMinaId(long minaId) {
            this.minaId = minaId;
            return this;
        }

        public AdSpaceConfigBuilder withRtbTimeout(long val) {
            if (val > 0) {
                rtbTimeout = val;
            }
            return this;
        }

        public AdSpaceConfigBuilder withScreenOrientation(int screenOrientation) {
            this.screenOrientation = screenOrientation;
            return this;
        }

        public AdSpaceConfigBuilder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public AdSpaceConfigBuilder withVersion(long version) {
            this.version = version;
            return this;
        }

        public AdSpaceConfigBuilder withWaterfallTimeout(long val) {
            // Same positive-only rule as the RTB timeout: withWaterfallTimeout(0) on a fresh
            // builder keeps 30000.
            if (val > 0) {
                waterfallTimeout = val;
            }
            return this;
        }
    }
}
