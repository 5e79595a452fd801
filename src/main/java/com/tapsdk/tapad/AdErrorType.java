/*
 * Pairs each public load failure with its ErrorCode and the message text reported with it.
 */
package com.tapsdk.tapad;

/**
 * Load failures the SDK reports to a listener, each with its public code.
 */
public enum AdErrorType {
    COMMON_NO_AD_ERROR(ErrorCode.NO_AD, "暂无广告"),
    COMMON_INIT_ERROR(ErrorCode.INIT_ERROR, "广告素材已失效");

    public final ErrorCode errorCode;
    public final String message;

    AdErrorType(ErrorCode errorCode, String message) {
        this.errorCode = errorCode;
        this.message = message;
    }
}
