/*
 * Result callback with three outcomes: success with data and message, server error with a code, or
 * network failure.
 */
package com.game.usdk.xutils.http;

public interface GameSDKCallback {
    void onSuccess(String data, String msg);

    void onError(int code, String msg);

    void onNetError(String msg);
}
