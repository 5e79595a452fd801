/*
 * Receives GameUSDK ad-load callbacks and keeps a flag saying whether a rewarded video is cached.
 * Each event is forwarded to ReturnData with its own result code and, where built, a JSON payload.
 */
package com.selvinex.mylibrary;

import com.game.usdk.listener.GameULoadAdListener;
import com.selvinex.sdk.model.ReturnData;
import com.selvinex.sdk.utils.YqLog;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGameULoadAdListener implements GameULoadAdListener {
    /**
     * Set true only by onAdCached and cleared by every other callback. AdVideoMgr.isVideoAvailable
     * returns it directly.
     */
    public boolean hasRewardedVideo = false;

    @Override
    public void onAdShow() {
        YqLog.i("onAdShow");
        this.hasRewardedVideo = false;

        ReturnData.setResultSuccess(66);
    }

    @Override
    public void onAdComplete(String ad_token) {
        YqLog.i("onAdComplete:" + ad_token);
        this.hasRewardedVideo = false;

        // The token is wrapped as {"msg": token}. Example: token "t1" sends {"msg":"t1"} with
        // result code 63.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("msg", ad_token);
        } catch (JSONException e) {
            YqLog.e("onAdComplete,exception:" + e.getMessage());
            e.fillInStackTrace();
        }
        ReturnData.setResultSuccess(63, "success", jsonData.toString());
    }

    @Override
    public void onAdCached() {
        YqLog.i("onAdCached");
        this.hasRewardedVideo = true;

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("available", true);
        } catch (JSONException e) {
            e.fillInStackTrace();
        }
        ReturnData.setResultSuccess(64, "success", jsonData.toString());
    }

    @Override
    public void onAdError(int error_code, String message) {
        YqLog.e("onAdError:" + error_code + ",msg:" + message);
        this.hasRewardedVideo = false;

        // Two plugin error codes are reported through setResultSuccess, each under its own result
        // code. Any other code is a failure under 70 carrying {"code": error_code}; for example,
        // -1 sends {"code":-1}.
        switch (error_code) {
            case -305:
                ReturnData.setResultSuccess(67, message);
                break;
            case -303:
                ReturnData.setResultSuccess(65, message);
                break;
            default:
                JSONObject jsonData = new JSONObject();
                try {
                    jsonData.put("code", error_code);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
                ReturnData.setResultFailed(70, message, jsonData.toString());
                break;
        }

    }
}
