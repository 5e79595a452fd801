/*
 * Single callback for a finished exit; there is no failure method.
 */
package com.game.usdk.listener;

/**
 * 退出游戏回调
 */
public interface GameUExitListener {
    void exitSuccess();
}
