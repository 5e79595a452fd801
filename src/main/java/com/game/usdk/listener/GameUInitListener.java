/*
 * Initialization outcome: success with no data, or failure with a code and message.
 */
package com.game.usdk.listener;

/**
 * 初始化结果回调
 */
public interface GameUInitListener {
    void initSuccess();

    void initFail(int code, String msg);
}
