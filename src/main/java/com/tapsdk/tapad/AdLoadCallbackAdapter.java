/*
 * Forwards a RequestTask outcome to the stored callback. onSuccess casts the result to
 * GlobalConfigResult before forwarding it, onError passes the exception on, and neither forwards
 * anything when the callback is null.
 */
package com.tapsdk.tapad;

public final class AdLoadCallbackAdapter implements RequestTask.Callback {

    public final TaskExecutor.ResultCallback callback;

    @Override
    public final void onSuccess(Object o) {
        GlobalConfigResult result = (GlobalConfigResult) o;
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    public AdLoadCallbackAdapter(TapAdManager.ConfigCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onError(Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }
}
