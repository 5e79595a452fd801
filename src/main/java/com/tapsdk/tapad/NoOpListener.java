/*
 * A callback that takes results and errors without acting on either.
 */
package com.tapsdk.tapad;

import java.util.List;

public final class NoOpListener implements TaskExecutor.ResultCallback {
    @Override
    public void onSuccess(Object result) {
        List venues = (List) result;
    }

    @Override
    public void onError(Exception error) {
    }
}
