package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Pangle's (CSJ) ad SDK entry point: a plain ad service. init keeps the config,
 * start succeeds when an app id was given, and the ad manager builds ads from the request.
 */
public final class TTAdSdk {

    private static Context context;
    private static String appId;

    private TTAdSdk() {
    }

    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    public static void init(Context ctx, TTAdConfig config) {
        context = ctx.getApplicationContext();
        appId = config.getAppId();
        Log.i("TTAdSdk", "init: " + appId + ", settings: " + config.getData());
    }

    public static void start(Callback callback) {
        if (context == null) {
            callback.fail(4000, "sdk not init");
        } else if (appId == null || appId.isEmpty()) {
            callback.fail(4001, "app id is empty");
        } else {
            callback.success();
        }
    }

    public static boolean isInitSuccess() {
        return context != null && appId != null && !appId.isEmpty();
    }

    public static TTAdManager getAdManager() {
        return new TTAdManager();
    }

    /** Takes the app's new settings (personalisation and the like, a JSON array text). */
    public static void updateAdConfig(TTAdConfig config) {
        // Only logged in this stub; Pangle applies the new data to later ad requests.
        if (config.getData() != null) {
            Log.i("TTAdSdk", "settings: " + config.getData());
        }
    }
}
