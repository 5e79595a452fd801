/*
 * Config callback that ignores both the success result and the error, for callers that need no
 * reply.
 */
package com.tapsdk.tapad;

public final class NoopResultListener implements TapAdManager.ConfigCallback {
    @Override
    public final void onSuccess(GlobalConfigResult result) {
    }

    @Override
    public final void onError(Exception error) {
    }
}
