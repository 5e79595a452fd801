package com.tapsdk.tapad;

/**
 * Names the result type a JSON call is parsed into.
 */
public abstract class AbstractTask<T> {
}
