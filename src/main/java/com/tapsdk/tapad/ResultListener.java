/*
 * Single-method callback through which a task hands back its outcome.
 */
package com.tapsdk.tapad;

/**
 * Receives a task's value or error on the main thread.
 */
public interface ResultListener<T> {
    void onResult(T result);
}
