package com.alipay.face.api;

/**
 * Stand-in for the Alipay real-person face SDK (com.alipay.face.api), a plain stand-in of the
 * identity service: the verify result. Codes: 1000 passed, 1001 system error, 1003 interrupted.
 */
public class ZIMResponse {
    public int code;
    public String msg;
    public String reason;
    public String deviceToken;
}
