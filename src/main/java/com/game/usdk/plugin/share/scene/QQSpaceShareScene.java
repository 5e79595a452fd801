/*
 * Sends the text intent to the QQ Space package. Mini program shares (type 4) fail with -1, and a
 * missing app fails with -3.
 */
package com.game.usdk.plugin.share.scene;

import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.plugin.share.config.ShareOptions;

/**
 * QQ 空间（scene 4）
 */
public class QQSpaceShareScene extends BaseShareScene {

    @Override
    public void share(ShareOptions shareOptions) {
        if (shareOptions.getType() == 4) {
            ShareCore.instance().errorCallback(-1, "QQ空间不支持小程序分享。");
            return;
        }
        shareToApp(shareOptions, "com.qzone", "QQ空间");
    }
}
