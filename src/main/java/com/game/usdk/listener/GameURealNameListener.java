/*
 * Real-name query outcome: onResult with a state code, or onError with an error code and message.
 */
package com.game.usdk.listener;

/**
 * 实名查询回调
 */
public interface GameURealNameListener {
    /**
     * @param authCode -1 未实名，0 未成年，1 成年
     */
    void onResult(int authCode, String msg);

    void onError(int code, String msg);
}
