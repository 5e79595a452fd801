/*
 * Groups the QQ and WeChat parameters for a share; isParamsConfig decides whether a given scene
 * has the app id it needs.
 */
package com.game.usdk.plugin.share.params;

import android.text.TextUtils;

/**
 * 各分享场景所需的参数
 */
public class ShareParams {
    private QQShareParams qqShareParams;
    private WxShareParams wxShareParams;

    public void setQQShareParams(QQShareParams qqShareParams) {
        this.qqShareParams = qqShareParams;
    }

    public void setWxShareParams(WxShareParams wxShareParams) {
        this.wxShareParams = wxShareParams;
    }

    public QQShareParams getQQShareParams() {
        return qqShareParams;
    }

    public WxShareParams getWxShareParams() {
        return wxShareParams;
    }

    /**
     * @return 该场景的必要参数（AppID）是否已设置
     */
    public boolean isParamsConfig(int scene) {
        // Scenes 1 and 2 need a non-empty WeChat app id, and scenes 3 and 4 need a non-empty QQ
        // app id; 0 and any other value give false. For example, scene 2 with new
        // WxShareParams("", id) gives false.
        switch (scene) {
            case 1:
            case 2:
                return wxShareParams != null && !TextUtils.isEmpty(wxShareParams.getAppId());
            case 3:
            case 4:
                return qqShareParams != null && !TextUtils.isEmpty(qqShareParams.getAppId());
            default:
                return false;
        }
    }
}
