/*
 * Contract through which plugins and MyResultListener pass results.
 */
package com.selvinex.sdk.base;

/**
 * A result of the SDK: its result type and the JSON text that goes with it.
 */
public interface ISDKCallback {
    void onResult(int code, String data);
}
