/*
 * Share plugin that tags the options with from "2" and hands them to ShareCore's one-key share for
 * the given activity. Any exception is reported to the callback as code -1 and also to
 * AppQualityManager.
 */
package com.game.usdk;

import android.app.Activity;

import com.game.usdk.interfaces.IGameSharePluginApi;
import com.game.usdk.manager.AppQualityEvent;
import com.game.usdk.manager.AppQualityManager;
import com.game.usdk.plugin.share.IShareCallback;
import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.xutils.tools.log.LoggerU;

public class GameUSDKSharePlugin implements IGameSharePluginApi {
    private static boolean DEBUG = false;

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        // Reports every method name as supported.
        return true;
    }

    @Override
    public void share(Activity activity, ShareOptions shareOptions, IShareCallback mShareCallback) {
        try {
            if (shareOptions != null) {
                // Null options skip the tag and are passed on as null.
                shareOptions.setFrom("2");
            }
            ShareCore.instance().with(activity).oneKeyShare(shareOptions, mShareCallback);
        } catch (Exception e) {
            e.printStackTrace();
            // The callback may be null; the quality report is sent either way.
            if (mShareCallback != null) {
                mShareCallback.shareFail(-1, "接口异常");
            }
            AppQualityManager.report(AppQualityEvent.POLYMERIZATION_API_ERROR_SHARE, e);
        }
    }

    private void debug(String msg) {
        if (DEBUG) {
            LoggerU.i("[PLUGINS_SHARE] " + msg);
        }
    }
}
