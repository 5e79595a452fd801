package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in loader: an ad is built from the request and delivered on the main thread (loaded,
 * then cached). A request without a code id, or before the SDK started, fails.
 */
class AdNativeImpl implements TTAdNative {

    private final Handler handler = new Handler(Looper.getMainLooper());

    AdNativeImpl(Context context) {
    }

    @Override
    public void loadRewardVideoAd(final AdSlot adSlot, final RewardVideoAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TTAdSdk.isInitSuccess()) {
                    listener.onError(40000, "sdk not init");
                    return;
                }
                if (adSlot.getCodeId() == null || adSlot.getCodeId().isEmpty()) {
                    listener.onError(40004, "code id is empty");
                    return;
                }
                RewardVideoAdImpl ad = new RewardVideoAdImpl(adSlot);
                listener.onRewardVideoAdLoad(ad);
                listener.onRewardVideoCached();
                listener.onRewardVideoCached(ad);
            }
        });
    }
}
