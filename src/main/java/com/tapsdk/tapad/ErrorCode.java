/*
 * Lists the public error codes and finds a constant by its code.
 */
package com.tapsdk.tapad;

/**
 * The SDK's public error codes with their messages.
 */
public enum ErrorCode {
    UNKNOWN_ERROR(100001, "未知错误"),
    INIT_ERROR(100004, "SDK 未初始化"),
    NO_AD(103002, "暂无广告"),
    AD_SHOW_ERROR(104001, "广告展示失败");

    public final int code;
    public final String message;

    ErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /** The constant of a code; UNKNOWN_ERROR for a code not listed. */
    public static ErrorCode fromCode(int code) {
        // Linear search: fromCode(103002) gives NO_AD, and 0 or any other unlisted value gives
        // UNKNOWN_ERROR, never null.
        for (ErrorCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return UNKNOWN_ERROR;
    }
}
