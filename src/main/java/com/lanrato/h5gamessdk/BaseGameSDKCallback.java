/*
 * Result contract the game implements; CallbackManager keeps one per slot and calls it for each
 * outcome.
 */
package com.lanrato.h5gamessdk;

import android.os.Bundle;

/**
 * 与游戏方交互的结果回调: success codes are 10000 (0 for exit), failures carry a negative code
 * and a message.
 */
public interface BaseGameSDKCallback {

    void onSuccess(int code, Bundle bundle);

    void onFailure(int code, String msg);
}
