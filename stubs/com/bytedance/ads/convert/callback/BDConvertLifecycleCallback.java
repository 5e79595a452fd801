package com.bytedance.ads.convert.callback;

/** Stand-in for ByteDance's conversion SDK (com.bytedance.ads.convert): what it tells the app. */
public interface BDConvertLifecycleCallback {
    void onOtherError(int reason, Throwable throwable);

    void onEventSendFailure(String eventType, int reason, String requestId, Throwable throwable);

    void onInitFailure(int reason, Throwable throwable);

    void onInitSuccess();

    void onEventSendSuccess(String eventType, String requestId);
}
