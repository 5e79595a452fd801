/*
 * Fallback IShareCallback that only logs share results under the GameUSDK tag, including the error
 * code and message on failure.
 */
package com.game.usdk.plugin.share;

import android.util.Log;

/**
 * 默认分享回调：只打印日志
 */
public class DefaultShareCallback implements IShareCallback {

    @Override
    public void shareSuccess() {
        Log.i("GameUSDK", "share success");
    }

    @Override
    public void shareFail(int code, String msg) {
        Log.e("GameUSDK", "share fail, code: " + code + " ,msg: " + msg);
    }
}
