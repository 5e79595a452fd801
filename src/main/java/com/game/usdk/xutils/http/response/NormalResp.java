/*
 * Read-only holder: code and msg have getters but no setters, and default to 0 and null.
 */
package com.game.usdk.xutils.http.response;

/**
 * 服务端通用返回 {"code":1,"msg":""}
 */
public class NormalResp {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
