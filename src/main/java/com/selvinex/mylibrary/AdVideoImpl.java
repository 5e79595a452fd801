/*
 * Base ad-video listener whose methods are mostly no-ops. It holds one static AdVideoModel that
 * all instances and subclasses such as AdVideoMgr share, so configuration outlives any single
 * handler. Its only logic merges a user id into that model's mediaExtra JSON.
 */
package com.selvinex.mylibrary;

import android.app.Activity;
import android.text.TextUtils;

import com.selvinex.sdk.base.plugin.IAdVideoListener;
import com.selvinex.sdk.utils.YqLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AdVideoImpl implements IAdVideoListener {
    protected static final String TAG = "com.selvinex.mylibrary.AdVideoImpl";
    /**
     * 保存下初始化数据，动态切换广告可使用
     */
    protected static AdVideoModel sAdVideoModel = new AdVideoModel();

    protected Activity activity;
    
    public AdVideoImpl(final Activity activity) { this.activity = activity; }

    @Override
    public void initAd() {
    }

    @Override
    public void showAd() {

    }

    @Override
    public void loadVideo() {

    }


    @Override
    public void validateIntegration() {

    }

    @Override
    public void setAdUserId(String aUserId) {
        // Both user-id setters end in the same mediaExtra update.
        setDynamicUserId(aUserId);
    }

    @Override
    public void setDynamicUserId(String aString) {
        YqLog.d(aString);
        // Starts from the existing mediaExtra when it parses as a JSON object, so other keys are
        // kept. If it does not parse, the empty object is used and the old text is replaced.
        // Example: {"a":1} with id "u9" becomes {"a":1,"userId":"u9"}.
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(sAdVideoModel.mediaExtra)) {
            try {
                jsonObject = new JSONObject(sAdVideoModel.mediaExtra);
            } catch (Throwable throwable) {
                throwable.fillInStackTrace();
            }
        }
        try {
            jsonObject.put("userId", aString);
        } catch (JSONException e) {
            e.fillInStackTrace();
        }
        sAdVideoModel.mediaExtra = jsonObject.toString();
    }


    @Override
    public boolean isVideoAvailable() {
        return false;
    }

    @Override
    public void initV2Ad(String initAdConfig) {

    }

    @Override
    public void showV2Ad(String adCode) {

    }

    @Override
    public void showAd(String adConfig) {
    }

    @Override
    public String getAdPlatform() {
        return null;
    }
}
