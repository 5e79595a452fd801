/*
 * Payment outcome: success with no data, or failure with a code and message.
 */
package com.game.usdk.listener;

/**
 * 支付结果回调
 */
public interface GameUPayListener {
    void paySuccess();

    void payFail(int code, String msg);
}
