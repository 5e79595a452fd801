/*
 * Keeps no state. The constructor drops its activity, and each callback stands alone, so callbacks
 * may repeat or arrive in any order with no effect beyond the log line.
 */
package com.yqgame.support;

import android.app.Activity;

import com.selvinex.sdk.base.plugin.ITP2SdkListener;
import com.selvinex.sdk.utils.YqLog;

/**
 * 腾讯反外挂模块（SDK37Tools 按类名加载）。This app ships no anti-cheat SDK, so the module logs
 * the game's state changes it would hand on.
 */
public class TP2SdkTools implements ITP2SdkListener {

    private static final String TAG = "TP2SdkTools";

    public TP2SdkTools(Activity activity) {
    }

    @Override
    public void initTP2Sdk() {
        YqLog.i(TAG, "initTP2Sdk");
    }

    @Override
    public void onUserLogin(int accountType, int worldId, String openId, String roleId) {
        // The ids are concatenated as they are; a null prints as "null".
        YqLog.i(TAG, "onUserLogin accountType=" + accountType + " worldId=" + worldId + " openId=" + openId + " roleId=" + roleId);
    }

    @Override
    public void onAppPause() {
        YqLog.i(TAG, "onAppPause");
    }

    @Override
    public void onAppResume() {
        YqLog.i(TAG, "onAppResume");
    }
}
