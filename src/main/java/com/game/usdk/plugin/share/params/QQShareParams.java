/*
 * Immutable holder for the QQ app id that ShareParams requires for scenes 3 and 4.
 */
package com.game.usdk.plugin.share.params;

/**
 * QQ 分享参数
 */
public class QQShareParams {
    private final String appId;

    public QQShareParams(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }
}
