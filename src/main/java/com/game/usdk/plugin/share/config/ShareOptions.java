/*
 * Holds one share request: scene, model, type, content config, per-app parameters, a scene flag
 * and the source. The Builder writes the fields directly. After building, only scene, model,
 * shareParams and from have setters, so type and shareConfig stay fixed. build() always leaves a
 * non-null ShareParams, which the scenes use before reading app ids.
 */
package com.game.usdk.plugin.share.config;

import com.game.usdk.plugin.share.params.ShareParams;

/**
 * 分享选项
 * <p>
 * scene：0 未选择（弹出选择框），1 微信好友，2 微信朋友圈，3 QQ，4 QQ空间；
 * model：0 自动，1 本地（系统分享），2 应用（需要 AppID 等参数）；
 * type：1 文字，2 图片，3 链接，4 小程序；
 * from："1" H5 页面，"2" 插件接口。
 */
public class ShareOptions {
    private int scene;
    private int model;
    private int type;
    private BaseShareConfig shareConfig;
    private ShareParams shareParams;
    private String sceneFlag;
    private String from;

    public int getScene() {
        return scene;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getType() {
        return type;
    }

    public BaseShareConfig getShareConfig() {
        return shareConfig;
    }

    public ShareParams getShareParams() {
        return shareParams;
    }

    public void setShareParams(ShareParams shareParams) {
        this.shareParams = shareParams;
    }

    public String getSceneFlag() {
        return sceneFlag;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    @Override
    public String toString() {
        return "ShareOptions{scene=" + scene + ", model=" + model + ", type=" + type + ", shareConfig=" + shareConfig
                + ", sceneFlag='" + sceneFlag + "', from='" + from + "'}";
    }

    public static class Builder {
        /**
         * The Builder fills a single instance. Calling build() twice returns the same object, so
         * builder calls made after build() change an options object that was already returned.
         */
        private final ShareOptions options = new ShareOptions();

        public Builder model(int model) {
            options.model = model;
            return this;
        }

        public Builder scene(int scene) {
            options.scene = scene;
            return this;
        }

        /**
         * Type and config are set in one call and are not checked against each other, so callers
         * must pair them, e.g. type 2 with an ImageShareConfig.
         */
        public Builder type(int type, BaseShareConfig config) {
            options.type = type;
            options.shareConfig = config;
            return this;
        }

        public Builder params(ShareParams params) {
            options.shareParams = params;
            return this;
        }

        public Builder sceneFlag(String sceneFlag) {
            options.sceneFlag = sceneFlag;
            return this;
        }

        public ShareOptions build() {
            // An empty ShareParams makes isParamsConfig false for every scene until app ids are
            // set.
            if (options.shareParams == null) {
                options.shareParams = new ShareParams();
            }
            return options;
        }
    }
}
