package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for ByteDance's conversion SDK (com.bytedance.ads.convert): a small working replacement
 * that records the events it is given, in {@link #EVENTS}, logs them, and tells the app's
 * lifecycle callback that start and each send went through.
 */
public class BDConvert {
    public static final BDConvert INSTANCE = new BDConvert();
    /** Every event, as "name payload", in order. */
    public static final List<String> EVENTS = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private BDConvertConfig config;

    public void init(Context context, BDConvertConfig config, Activity activity) {
        this.config = config;
        main.post(() -> {
            if (config.lifecycleCallback != null) {
                config.lifecycleCallback.onInitSuccess();
            }
            if (config.autoSendLaunchEvent) {
                send("launch_app", "{}");
            }
        });
    }

    /** Records one event and answers the lifecycle callback. */
    public void send(String name, String payload) {
        synchronized (EVENTS) {
            EVENTS.add(name + " " + payload);
        }
        if (config != null && config.enableLog) {
            Log.i("BDConvertStandIn", name + " " + payload);
        }
        if (config != null && config.lifecycleCallback != null) {
            String requestId = UUID.randomUUID().toString();
            main.post(() -> config.lifecycleCallback.onEventSendSuccess(name, requestId));
        }
    }
}
