/*
 * Receives the result of one share: success, or a failure with a code and message.
 */
package com.game.usdk.plugin.share;

/**
 * 分享结果回调
 */
public interface IShareCallback {
    void shareSuccess();

    void shareFail(int code, String msg);
}
