/*
 * Holds the ad settings that AdVideoTools reads. json2object fills them from JSON, copying only
 * keys present in the input, so a model can be updated piecemeal. initJson wraps this for callers
 * who want a model back without handling exceptions. It creates a model when none is given and
 * returns it unchanged on malformed JSON.
 */
package com.selvinex.mylibrary;

import org.json.JSONException;
import org.json.JSONObject;

public class AdVideoModel {
    String sdkAdCde = "YOUR_AD_CODE";

    String mediaExtra = "";

    String adAppId = "YOUR_AD_APP_ID";
    /**
     * Stored as text. AdVideoTools parses it to an int and uses -1 when it is empty or
     * non-numeric, which includes this default.
     */
    String serverId = "";
    String sceneId = "";
    boolean isAutoPlayCachedAd = false;


    public String getSdkAdCde() {
        return sdkAdCde;
    }

    public void setSdkAdCde(String sdkAdCde) {
        this.sdkAdCde = sdkAdCde;
    }

    public String getMediaExtra() {
        return mediaExtra;
    }

    public void setMediaExtra(String mediaExtra) {
        this.mediaExtra = mediaExtra;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getSceneId() {
        return sceneId;
    }

    public void setSceneId(String sceneId) {
        this.sceneId = sceneId;
    }

    public boolean isAutoPlayCachedAd() {
        return isAutoPlayCachedAd;
    }

    public void setAutoPlayCachedAd(boolean autoPlayCachedAd) {
        isAutoPlayCachedAd = autoPlayCachedAd;
    }





    /**
     * 初始化广告数据
     */
    public static AdVideoModel initJson(String initAdConfig) {
        // Passing null always yields a new model, so every field not named in the config keeps its
        // declared default.
        return initJson(initAdConfig, null);
    }
    public static AdVideoModel initJson(String initAdConfig, AdVideoModel sAdVideoModel) {
        // Updates and returns the given model in place; only a null model is replaced with a new
        // one.
        if (sAdVideoModel == null) {
            sAdVideoModel = new AdVideoModel();
        }
        // A parse failure is dropped and the model comes back exactly as it was passed in.
        try {
            json2object(initAdConfig, sAdVideoModel);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        return sAdVideoModel;
    }


    /**
     * json字符串转成对象
     *
     * @throws JSONException
     */
    public static void json2object(String initConfig, AdVideoModel sAdVideoModel) throws JSONException {
        // Throws for input that is not a JSON object before any field is touched, so a failure
        // never leaves a half-updated model.
        JSONObject jsonData = new JSONObject(initConfig);
        // Each field changes only when its key is present. Example: {"sceneId":"7"} sets sceneId
        // to "7" and leaves every other field as it was.
        if (jsonData.has("sceneId")) {
            sAdVideoModel.sceneId = jsonData.optString("sceneId", "-1");
        }
        if (jsonData.has("serverId")) {
            sAdVideoModel.serverId = jsonData.optString("serverId", "-1");
        }
        if (jsonData.has("mediaExtra")) {
            sAdVideoModel.mediaExtra = jsonData.optString("mediaExtra", "");
        }
        if (jsonData.has("isAutoPlayCachedAd")) {
            sAdVideoModel.isAutoPlayCachedAd = jsonData.optBoolean("isAutoPlayCachedAd", false);
        }
        if (jsonData.has("sdkAdCde")) {
            sAdVideoModel.sdkAdCde = jsonData.optString("sdkAdCde", "YOUR_FALLBACK_AD_CODE");

        }
        if (jsonData.has("adAppId")) {
            sAdVideoModel.adAppId = jsonData.optString("adAppId", "YOUR_FALLBACK_AD_APP_ID");

        }
    }


}
