/*
 * Ignores both the success and the error result of the background host-list setup.
 */
package com.tapsdk.tapad;

public final class UserAgentCallback implements TaskExecutor.ResultCallback<Boolean> {
    public UserAgentCallback() {
    }

    @Override
    public final void onSuccess(Boolean result) {
    }

    @Override
    public final void onError(Exception e) {
    }
}
