package com.tapsdk.tapad.internal;

/**
 * What every load listener gets when a load fails: the SDK's error code and message.
 */
public interface CommonListener {
    void onError(int code, String message);
}
