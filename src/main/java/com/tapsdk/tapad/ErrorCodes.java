/*
 * Holds the numeric code 100001 for unknown errors, assigned in a static initializer.
 */
package com.tapsdk.tapad;

public final class ErrorCodes {
    public static final int UNKNOWN_ERROR_CODE;

    static {
        ErrorCode unknownError = ErrorCode.UNKNOWN_ERROR;
        UNKNOWN_ERROR_CODE = 100001;
    }
}
