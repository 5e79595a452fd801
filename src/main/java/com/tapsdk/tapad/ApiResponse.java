/*
 * Holds the two fields of a server answer, with the type of data chosen by the caller.
 */
package com.tapsdk.tapad;

/**
 * A JSON answer of the ad server: {"success": ..., "data": ...}.
 */
public class ApiResponse<T> {
    public final boolean success;
    public final T data;

    public ApiResponse(boolean success, T data) {
        this.success = success;
        this.data = data;
    }
}
