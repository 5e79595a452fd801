/*
 * Bridge object that the captcha page calls from JavaScript: sdkCaptchaData copies the page's JSON
 * result into an IdentifyResult and passes it to the callback given at construction, if that
 * callback is not null.
 */
package com.cynono.anit.brush.webview;

import android.webkit.JavascriptInterface;

import com.branefen.baselibs.utils.Logger;
import com.cynono.anit.brush.callback.IIdentifyCallback;
import com.cynono.anit.brush.data.IdentifyResult;

import org.json.JSONObject;

public class IdentifyJsApi {
    public static final String TAG = IdentifyJsApi.class.getSimpleName();
    private IIdentifyCallback identifyCallback;

    public IdentifyJsApi(IIdentifyCallback identifyCallback) {
        this.identifyCallback = identifyCallback;
    }

    /**
     * H5返回验证结果给原生端
     *
     * @param json，JS返回的json实体
     */
    @JavascriptInterface
    public void sdkCaptchaData(final JSONObject json) {
        Logger.i(TAG, "----js call native function:sdkCaptchaData，json=" + json);
        try {
            IdentifyResult identifyResult = new IdentifyResult();
            // ret is required, so a missing ret throws and the callback is skipped. appid, ticket
            // and randstr fall back to empty strings, and any exception is only printed.
            identifyResult.setRet(json.getInt("ret"));
            identifyResult.setAppId(json.optString("appid", ""));
            identifyResult.setTicket(json.optString("ticket", ""));
            identifyResult.setRandStr(json.optString("randstr", ""));
            Logger.i(TAG, "----js call native function:sdkCaptchaData，identifyResult=" + identifyResult);
            if(identifyCallback != null) {
                identifyCallback.getIdentifyResult(identifyResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
