package com.game.usdk.plugin.share.params;

/**
 * 微信分享参数
 */
public class WxShareParams {
    private final String appId;
    private final String appSecret;

    public WxShareParams(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    public String getAppId() {
        return appId;
    }
}
