/*
 * Contract a share plugin implements; share receives an Activity, the share options and a
 * callback.
 */
package com.game.usdk.interfaces;

import android.app.Activity;

import com.game.usdk.plugin.share.IShareCallback;
import com.game.usdk.plugin.share.config.ShareOptions;

/**
 * 分享插件接口
 */
public interface IGameSharePluginApi {
    boolean isSupportMethod(String methodName);

    void share(Activity activity, ShareOptions shareOptions, IShareCallback callback);
}
