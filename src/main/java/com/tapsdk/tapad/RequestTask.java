/*
 * Holds only the Callback interface: onSuccess carries a request's result, and onError carries the
 * exception.
 */
package com.tapsdk.tapad;

/**
 * The callback of a background request: its result, or what failed.
 */
public final class RequestTask {
    public interface Callback {
        void onSuccess(Object result);

        void onError(Exception error);
    }
}
