package com.alipay.face.api;

/**
 * Stand-in for the Alipay real-person face SDK (com.alipay.face.api): the verify callback.
 */
public interface ZIMCallback {

    boolean response(ZIMResponse response);
}
