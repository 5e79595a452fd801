/*
 * Sends the text intent to the mobile QQ package. Mini program shares (type 4) fail with -1, and a
 * missing QQ app fails with -3 through shareToApp.
 */
package com.game.usdk.plugin.share.scene;

import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.plugin.share.config.ShareOptions;

/**
 * QQ 好友（scene 3）
 */
public class QQShareScene extends BaseShareScene {

    @Override
    public void share(ShareOptions shareOptions) {
        if (shareOptions.getType() == 4) {
            ShareCore.instance().errorCallback(-1, "QQ 不支持小程序分享。");
            return;
        }
        shareToApp(shareOptions, "com.tencent.mobileqq", "QQ");
    }
}
