/*
 * Transport-level outcome: either the raw response text or a failure message.
 */
package com.game.usdk.xutils.http.net;

/**
 * 网络层回调：响应原文或失败原因
 */
public interface NetworkCallback {
    void onSuccess(String result);

    void onFailure(String msg);
}
