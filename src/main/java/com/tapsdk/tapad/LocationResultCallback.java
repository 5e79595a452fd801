/*
 * Receives exactly one of a value or the exception that prevented it.
 */
package com.tapsdk.tapad;

/**
 * The outcome of a one-shot request, such as a location fix.
 */
public interface LocationResultCallback<T> {
    void onSuccess(T value);

    void onFail(Exception error);
}
