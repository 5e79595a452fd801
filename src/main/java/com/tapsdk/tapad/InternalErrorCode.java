/*
 * Each constant pairs a public ErrorCode with a lowercase description, both set in the constructor
 * and exposed as final fields.
 */
package com.tapsdk.tapad;

/**
 * Internal errors the SDK reports as telemetry: the public code they fall under and what failed.
 */
public enum InternalErrorCode {
    /**
     * Several constants share one ErrorCode (three map to AD_SHOW_ERROR), so only the description
     * tells those failures apart.
     */
    FAIL_TO_GET_AD_INFO(ErrorCode.NO_AD, "fail to get ad info"),
    MEDIA_PLAYER_FAIL_TO_UPDATE_STATUS(ErrorCode.UNKNOWN_ERROR, "media player fail to update status"),
    FAIL_TO_SHOW_ERROR_VIEW(ErrorCode.AD_SHOW_ERROR, "fail to show error view"),
    FAIL_TO_START_ACTION_VIEW(ErrorCode.AD_SHOW_ERROR, "fail to start action view"),
    CLIENT_FAIL_ON_ACTIVITY_CREATED(ErrorCode.AD_SHOW_ERROR, "client fail on activity created"),
    CLIENT_FAIL_UPDATE_DOWNLOAD_NOTIFICATION(ErrorCode.UNKNOWN_ERROR, "client fail update download notification"),
    FAIL_TO_FORMAT_NUMBER(ErrorCode.UNKNOWN_ERROR, "fail to format number");

    public final ErrorCode type;
    public final String description;

    InternalErrorCode(ErrorCode type, String description) {
        this.type = type;
        this.description = description;
    }
}
