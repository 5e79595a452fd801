package com.game.usdk.plugin.share.scene;

import com.game.usdk.plugin.share.config.ShareOptions;

/**
 * 微信好友（scene 1）与朋友圈（scene 2）
 */
public class WxShareScene extends BaseShareScene {

    @Override
    public void share(ShareOptions shareOptions) {
        shareToApp(shareOptions, "com.tencent.mm", "微信");
    }
}
