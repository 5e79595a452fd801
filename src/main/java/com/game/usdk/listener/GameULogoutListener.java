/*
 * Logout outcome: success with no data, or failure with a code and message.
 */
package com.game.usdk.listener;

/**
 * 登出结果回调
 */
public interface GameULogoutListener {
    void logoutSuccess();

    void logoutFail(int code, String errMsg);
}
