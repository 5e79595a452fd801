package com.bytedance.ads.convert.config;

import com.bytedance.ads.convert.callback.BDConvertLifecycleCallback;

/** Stand-in for ByteDance's conversion SDK (com.bytedance.ads.convert): its start settings. */
public class BDConvertConfig {
    public boolean autoSendLaunchEvent;
    public boolean enableLog;
    public BDConvertLifecycleCallback lifecycleCallback;

    public void setAutoSendLaunchEvent(boolean enable) {
        this.autoSendLaunchEvent = enable;
    }

    public void setEnableLog(boolean enable) {
        this.enableLog = enable;
    }

    /**
     * Ignores its argument here, unlike the real config, which keeps the switch.
     */
    public void setPlaySessionEnable(boolean enable) {
    }

    public void setEnableOAID(boolean enable) {
    }

    public void setLifecycleCallback(BDConvertLifecycleCallback callback) {
        this.lifecycleCallback = callback;
    }
}
