/*
 * Opens the system share chooser with the text intent; mini program shares (type 4) are rejected
 * with -1. Success is reported as soon as the chooser starts, whatever the user then picks.
 */
package com.game.usdk.plugin.share.scene;

import android.content.Intent;

import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.plugin.share.config.ShareOptions;

/**
 * 本地分享：系统分享面板
 */
public class DefaultShare extends BaseShareScene {

    @Override
    public void share(ShareOptions shareOptions) {
        if (shareOptions.getType() == 4) {
            ShareCore.instance().errorCallback(-1, "本地分享不支持小程序。");
            return;
        }
        Intent chooser = Intent.createChooser(buildSendIntent(shareOptions), "分享到");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(chooser);
        ShareCore.instance().getShareCallback().shareSuccess();
    }
}
