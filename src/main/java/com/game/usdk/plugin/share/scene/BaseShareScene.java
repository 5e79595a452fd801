/*
 * Base for share targets. init stores a context and the options, and subclasses implement share.
 * The helpers build a text/plain ACTION_SEND intent and send it to one package, reporting the
 * result through ShareCore's callbacks.
 */
package com.game.usdk.plugin.share.scene;

import android.content.Context;
import android.content.Intent;

import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.plugin.share.config.ShareOptions;

/**
 * 分享场景：把分享内容交给目标应用
 */
public abstract class BaseShareScene {

    protected Context context;
    protected ShareOptions shareOptions;

    public void init(Context context, ShareOptions shareOptions) {
        this.context = context;
        this.shareOptions = shareOptions;
    }

    public abstract void share(ShareOptions shareOptions);

    /**
     * @return 分享所用的 Context；未 init 的场景（本地分享时直接创建的 DefaultShare）用 ShareCore 的
     */
    protected Context getContext() {
        return context != null ? context : ShareCore.instance().getContext();
    }

    /**
     * @return 分享内容的发送 Intent
     */
    protected Intent buildSendIntent(ShareOptions shareOptions) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // A null config sends an empty string; otherwise the config's getShareText is sent, so
        // images and links also go out as text.
        intent.putExtra(Intent.EXTRA_TEXT, shareOptions.getShareConfig() == null ? "" : shareOptions.getShareConfig().getShareText());
        return intent;
    }

    /**
     * 分享到指定应用，未安装时分享失败
     */
    protected void shareToApp(ShareOptions shareOptions, String packageName, String appName) {
        Intent intent = buildSendIntent(shareOptions);
        intent.setPackage(packageName);
        // A null result means no activity in that package accepts the intent, which is reported as
        // -3.
        if (intent.resolveActivity(getContext().getPackageManager()) == null) {
            ShareCore.instance().errorCallback(-3, "请先安装" + appName + "。");
            return;
        }
        // NEW_TASK lets startActivity work when the context is not an Activity, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        // Success is reported as soon as the target app is started, not when the user finishes
        // sharing there.
        ShareCore.instance().getShareCallback().shareSuccess();
    }
}
