/*
 * Mutable pair of the server's code and message, default 0 and null until set.
 */
package com.lanrato.h5gamessdk.riskcontrol.data;

/**
 * 人脸核验结果（服务端返回的 code 和 message）
 */
public class ResponseInfo {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Quotes the message, so a null shows as 'null'.
     */
    @Override
    public String toString() {
        return "ResponseInfo{code=" + code + ", message='" + message + "'}";
    }
}
