/*
 * Single-method callback that receives a request's raw response text.
 */
package com.game.usdk.xutils.http;

/**
 * 请求结果原文回调
 */
public interface Callback {
    void callback(String json);
}
