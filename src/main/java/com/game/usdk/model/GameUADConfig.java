/*
 * Ad request settings built through Builder. All fields are final except behaviorId, which is set
 * after building. newBuilder copies the final fields into a new Builder, so a variant can be made
 * without changing this instance. toMap flattens all eight values into strings for reporting.
 */
package com.game.usdk.model;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告请求配置，通过 Builder 创建
 */
public class GameUADConfig {
    /**
     * 预加载，只缓存不播放
     */
    public static final int MODEL_PRELOAD = 1;
    /**
     * 加载并播放
     */
    public static final int MODEL_LOAD = 2;

    private final int zoneId;
    private final String sceneId;
    private final String adCde;
    private final int adPlayModel;
    private final boolean autoPlayCachedAd;
    private final boolean horizontal;
    private final String mediaExtra;
    /**
     * This is the only mutable field. It is absent from Builder and not copied by newBuilder, so a
     * config rebuilt from newBuilder() starts with a null behaviorId.
     */
    private String behaviorId;

    private GameUADConfig(Builder builder) {
        zoneId = builder.zoneId;
        sceneId = builder.sceneId;
        adCde = builder.adCde;
        adPlayModel = builder.adPlayModel;
        autoPlayCachedAd = builder.autoPlayCachedAd;
        horizontal = builder.horizontal;
        mediaExtra = builder.mediaExtra;
    }

    public Builder newBuilder() {
        return new Builder()
                .setZoneId(zoneId)
                .setSceneId(sceneId)
                .setAdCde(adCde)
                .setAdPlayModel(adPlayModel)
                .setAutoPlayCachedAd(autoPlayCachedAd)
                .setHorizontal(horizontal)
                .setMediaExtra(mediaExtra);
    }

    /**
     * 上报用的参数，每次返回新的可修改 Map
     */
    public Map<String, String> toMap() {
        // Numbers and booleans go through String.valueOf, so zoneId 5 becomes "5" and horizontal
        // false becomes "false". String fields are stored as they are, so behaviorId is stored as
        // a null value until setBehaviorId is called.
        Map<String, String> map = new HashMap<>();
        map.put("zoneId", String.valueOf(zoneId));
        map.put("sceneId", sceneId);
        map.put("adCde", adCde);
        map.put("adPlayModel", String.valueOf(adPlayModel));
        map.put("autoPlayCachedAd", String.valueOf(autoPlayCachedAd));
        map.put("horizontal", String.valueOf(horizontal));
        map.put("mediaExtra", mediaExtra);
        map.put("behaviorId", behaviorId);
        return map;
    }

    public int getZoneId() {
        return zoneId;
    }

    public String getSceneId() {
        return sceneId;
    }

    public String getAdCde() {
        return adCde;
    }

    public int getAdPlayModel() {
        return adPlayModel;
    }

    public boolean isAutoPlayCachedAd() {
        return autoPlayCachedAd;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public String getBehaviorId() {
        return behaviorId;
    }

    public void setBehaviorId(String behaviorId) {
        this.behaviorId = behaviorId;
    }

    /**
     * Defaults are zoneId 0, empty strings for sceneId, adCde and mediaExtra, adPlayModel
     * MODEL_LOAD, and both flags false. The setters do no checks: null strings pass through, and
     * adPlayModel is not limited to MODEL_PRELOAD or MODEL_LOAD.
     */
    public static class Builder {
        private int zoneId;
        private String sceneId = "";
        private String adCde = "";
        private int adPlayModel = MODEL_LOAD;
        private boolean autoPlayCachedAd;
        private boolean horizontal;
        private String mediaExtra = "";

        public Builder setZoneId(int zoneId) {
            this.zoneId = zoneId;
            return this;
        }

        public Builder setSceneId(String sceneId) {
            this.sceneId = sceneId;
            return this;
        }

        public Builder setAdCde(String adCde) {
            this.adCde = adCde;
            return this;
        }

        public Builder setAdPlayModel(int adPlayModel) {
            this.adPlayModel = adPlayModel;
            return this;
        }

        public Builder setAutoPlayCachedAd(boolean autoPlayCachedAd) {
            this.autoPlayCachedAd = autoPlayCachedAd;
            return this;
        }

        public Builder setHorizontal(boolean horizontal) {
            this.horizontal = horizontal;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        /**
         * Each call creates a new config from the builder's current values, so the same builder
         * can produce several configs.
         */
        public GameUADConfig build() {
            return new GameUADConfig(this);
        }
    }
}
