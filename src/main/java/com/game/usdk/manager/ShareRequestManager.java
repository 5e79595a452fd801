/*
 * Supplies share parameters to ShareCore and reports shares to the server. init must run first: it
 * stores the context that every request uses and registers this singleton as ShareCore's
 * inner-params callback. requestShareParams posts the share options, fills the WeChat and QQ ids
 * from the reply, and then passes control back to ShareCore.realShare; on failure it calls
 * errorCallback instead. reportShareData posts the same parameter map and only logs the outcome.
 */
package com.game.usdk.manager;

import android.content.Context;

import com.game.usdk.UrlConfig;
import com.game.usdk.model.GameUShareParams;
import com.game.usdk.plugin.share.IShareInnerParamsCallback;
import com.game.usdk.plugin.share.ShareCore;
import com.game.usdk.plugin.share.config.ShareOptions;
import com.game.usdk.plugin.share.params.QQShareParams;
import com.game.usdk.plugin.share.params.WxShareParams;
import com.game.usdk.xutils.http.net.SDKNetworkApi;
import com.game.usdk.xutils.http.net.SDKNetworkCallback;
import com.game.usdk.xutils.tools.log.LoggerU;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 分享参数请求（微信、QQ 的 AppID）和分享数据上报
 */
public class ShareRequestManager implements IShareInnerParamsCallback {

    private static ShareRequestManager instance;
    private final Gson gson = new Gson();
    private Context context;

    private ShareRequestManager() {
    }

    public static synchronized ShareRequestManager getInstance() {
        if (instance == null) {
            instance = new ShareRequestManager();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context lets this long-lived singleton hold a context without
        // holding the caller's own object.
        this.context = context.getApplicationContext();
        ShareCore.instance().setShareInnerParamsCallback(this);
    }

    /**
     * Converts through Gson: GameUShareParams is serialized to JSON and read back as a String map,
     * so its serialized field names become the request keys. Model 1 selects SHARE_DATA_TYPE_LOCAL
     * and any other model selects SHARE_DATA_TYPE_APP. Scene and type integers become strings; for
     * example, scene 2 gives share_way "2".
     */
    private HashMap<String, String> buildParams(ShareOptions shareOptions) {
        GameUShareParams params = new GameUShareParams(context);
        params.scene_type = shareOptions.getModel() == 1 ? GameUShareParams.SHARE_DATA_TYPE_LOCAL : GameUShareParams.SHARE_DATA_TYPE_APP;
        params.scene_name = shareOptions.getSceneFlag();
        params.share_way = String.valueOf(shareOptions.getScene());
        params.type = String.valueOf(shareOptions.getType());
        params.ext = shareOptions.getFrom();
        return gson.fromJson(gson.toJson(params), new TypeToken<HashMap<String, String>>() {
        }.getType());
    }

    @Override
    public void requestShareParams(final ShareOptions shareOptions) {
        new SDKNetworkApi(context, false).postRequest(UrlConfig.URL_SHARE_PARAMS, buildParams(shareOptions), new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                try {
                    JSONObject json = new JSONObject(data);
                    // optString returns an empty string for a missing key, so a reply without
                    // wx_app_id or qq_app_id still produces params objects.
                    shareOptions.getShareParams().setWxShareParams(new WxShareParams(json.optString("wx_app_id"), json.optString("wx_mini_program_id")));
                    shareOptions.getShareParams().setQQShareParams(new QQShareParams(json.optString("qq_app_id")));
                } catch (Exception e) {
                    // The error is only logged. realShare below still runs, so sharing continues
                    // with whatever params were set before the exception.
                    LoggerU.e("share params parse error: " + e.getMessage());
                }
                ShareCore.instance().realShare(shareOptions);
            }

            @Override
            public void onError(int code, String msg, String data) {
                // ShareCore is told about the server error, and realShare is not called on this
                // path.
                ShareCore.instance().errorCallback(code, msg);
            }

            @Override
            public void onNetError(String errorMsg) {
                // A network failure has no server code, so it is reported with code -2.
                ShareCore.instance().errorCallback(-2, errorMsg);
            }
        });
    }

    @Override
    public void reportShareData(ShareOptions shareOptions) {
        // Nothing in the share flow waits for this request, and every outcome is only logged.
        new SDKNetworkApi(context, false).postRequest(UrlConfig.URL_SHARE_REPORT, buildParams(shareOptions), new SDKNetworkCallback() {
            @Override
            public void onSuccess(int code, String msg, String data) {
                LoggerU.i("share report success");
            }

            @Override
            public void onError(int code, String msg, String data) {
                LoggerU.w("share report error: " + code + "," + msg);
            }

            @Override
            public void onNetError(String errorMsg) {
                LoggerU.w("share report net error: " + errorMsg);
            }
        });
    }
}
