/*
 * Immutable holder for the WeChat app id, used to create and register the WeChat API, and the mini
 * program id that WxShareScene puts into mini program messages.
 */
package com.game.usdk.plugin.share.params;

/**
 * 微信分享参数
 */
public class WxShareParams {
    private final String appId;
    /**
     * 小程序分享时的小程序原始 id
     */
    private final String miniProgramId;

    public WxShareParams(String appId, String miniProgramId) {
        this.appId = appId;
        this.miniProgramId = miniProgramId;
    }

    public String getAppId() {
        return appId;
    }

    public String getMiniProgramId() {
        return miniProgramId;
    }
}
