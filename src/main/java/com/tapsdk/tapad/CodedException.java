/*
 * Unchecked exception that carries an integer code and keeps the message both in its own field and
 * in the superclass.
 */
package com.tapsdk.tapad;

/**
 * <p>带错误码和消息的异常类。
 */
public class CodedException extends RuntimeException {
    public String detail;
    public int code;
    public String message;

    public CodedException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }
}
