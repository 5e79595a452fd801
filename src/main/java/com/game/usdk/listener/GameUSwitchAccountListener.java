/*
 * Same two outcomes as GameULogoutListener, for a logout started inside the SDK.
 */
package com.game.usdk.listener;

/**
 * SDK 内切换账号（登出）回调，需在 init 之前设置
 */
public interface GameUSwitchAccountListener {
    void logoutSuccess();

    void logoutFail(int code, String errMsg);
}
