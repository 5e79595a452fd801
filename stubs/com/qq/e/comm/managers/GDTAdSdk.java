package com.qq.e.comm.managers;

import android.content.Context;

import com.qq.e.comm.util.StandIn;

/**
 * Stand-in for GDT's (Tencent Youlianghui) ad SDK entry point: a plain ad service. Start succeeds
 * once an app id was given; the ad classes build their ads from the request.
 */
public final class GDTAdSdk {

    private static Context context;
    private static String appId;
    private static boolean started;

    private GDTAdSdk() {
    }

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context ctx, String id) {
        context = ctx.getApplicationContext();
        appId = id;
    }

    public static void start(OnStartListener listener) {
        StandIn.MAIN.post(() -> {
            if (context == null || appId == null || appId.isEmpty()) {
                started = false;
                listener.onStartFailed(new IllegalStateException("app id is empty"));
            } else {
                started = true;
                listener.onStartSuccess();
            }
        });
    }

    public static boolean isStarted() {
        return started;
    }

    /** No manager object outlives a start here. */
    public static Object getGDTAdManger() {
        return null;
    }
}
