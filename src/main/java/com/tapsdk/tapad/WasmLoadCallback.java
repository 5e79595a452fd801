/*
 * Bridges the runtime reward controller's load callbacks to the app's RewardVideoAdListener. Each
 * outcome leads to one of three paths: success, fallback to the Java path, or a reported error.
 */
package com.tapsdk.tapad;

/**
 * Hands a runtime reward load to the app: a loaded ad as its handle; a failure before the load
 * request to the Java path; a failure after it as an error, with the runtime's code when it gave
 * one and 100003 otherwise.
 */
public final class WasmLoadCallback implements RewardAdController.LoadListener {
    public final RewardAdController controller;
    public final TapAdNative.RewardVideoAdListener listener;
    public final RewardAdController.FallbackHandler fallback;

    public WasmLoadCallback(RewardAdController controller, TapAdNative.RewardVideoAdListener listener,
                            RewardAdController.FallbackHandler fallback) {
        this.controller = controller;
        this.listener = listener;
        this.fallback = fallback;
    }

    @Override
    public final void onLoaded(RewardAdController loaded) {
        // The handle is stored on the loaded controller before the listener is called. Load and
        // cached are then reported back to back with the same handle.
        RewardAdController.RewardAdHandle handle = new RewardAdController.RewardAdHandle(loaded);
        loaded.rewardAd = handle;
        listener.onRewardVideoAdLoad(handle);
        listener.onRewardVideoCached(handle);
    }

    @Override
    public final void onLoadFailed(Exception error, boolean retryable) {
        if (retryable) {
            // The controller is released before the fallback takes over the load, and the app's
            // listener hears nothing from this callback.
            controller.release();
            fallback.onFallback(error);
            return;
        }
        if (error instanceof CodedException) {
            listener.onError(((CodedException) error).code, error.getMessage());
        } else {
            listener.onError(100003, "wasm reward load failed");
        }
    }
}
