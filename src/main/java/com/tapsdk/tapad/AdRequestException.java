/*
 * Unchecked exception for a failed ad load, carrying an error code and the failed request's id;
 * the two-argument form sets the code to ErrorCode.NO_AD.
 */
package com.tapsdk.tapad;

/**
 * A failed ad load with its code (103002 when the answer holds no ad) and the request's id.
 */
public class AdRequestException extends RuntimeException {
    public final int errorCode;
    public final String requestId;

    public AdRequestException(int errorCode, String message, String requestId) {
        super(message);
        this.errorCode = errorCode;
        this.requestId = requestId;
    }

    /** No ad in the answer. */
    public AdRequestException(String message, String requestId) {
        this(ErrorCode.NO_AD.code, message, requestId);
    }
}
