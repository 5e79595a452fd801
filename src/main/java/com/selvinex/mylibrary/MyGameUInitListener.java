/*
 * Receives the GameUSDK ad-init outcome and reports it through ReturnData under result code 62. On
 * success it also schedules one preload on the ad listener it was given.
 */
package com.selvinex.mylibrary;

import android.os.Handler;

import com.game.usdk.listener.GameUInitListener;
import com.selvinex.sdk.base.plugin.IAdVideoListener;
import com.selvinex.sdk.model.ReturnData;
import com.selvinex.sdk.utils.YqLog;

public class MyGameUInitListener implements GameUInitListener {
    private final IAdVideoListener mAdVideoMgr;

    MyGameUInitListener(IAdVideoListener mAdVideoMgr) {
        this.mAdVideoMgr = mAdVideoMgr;
    }

    @Override
    public void initSuccess() {
        ReturnData.setResultSuccess(62);
        // new Handler() binds to the calling thread's Looper, so initSuccess must arrive on a
        // thread that has one. loadVideo then runs on that thread 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mAdVideoMgr.loadVideo();
            }
        }, 500);
        YqLog.d("===============CODE_AD_INIT_COMPLETE: initSuccess");
    }

    @Override
    public void initFail(int code, String message) {
        YqLog.d("===============CODE_AD_INIT_COMPLETE: initFail" + code + " msg: " + message);
        // Failure reports the same code 62 with the plugin's message; no retry or preload follows.
        ReturnData.setResultFailed(62, message);
    }

}
