/*
 * isSucc treats a null or empty error as success, even when result is empty.
 */
package com.game.usdk.xutils.http.response;

/**
 * HttpUtils 的结果：result 为响应原文，error 为失败原因
 */
public class LogResp {
    public String result;
    public String error;

    public boolean isSucc() {
        return error == null || error.isEmpty();
    }
}
