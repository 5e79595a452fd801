/*
 * Holds a server verdict as a code and a message. code is 0 when never set, which matches neither
 * the success nor the failure value named above. toString prints both fields for logs.
 */
package com.cynono.face.recognition.network;

/**
 * 服务端的人脸识别结论：code 1 成功，101 失败
 */
public class RecognitionResult {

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

    @Override
    public String toString() {
        return "RecognitionResult{code=" + code + ", message='" + message + "'}";
    }
}
