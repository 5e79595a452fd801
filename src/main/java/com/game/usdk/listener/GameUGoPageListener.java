/*
 * Result of opening a feature page: an int code, plus a message on failure.
 */
package com.game.usdk.listener;

/**
 * 打开功能页面的回调
 */
public interface GameUGoPageListener {
    void performSuccess(int code);

    void performFail(int code, String msg);
}
