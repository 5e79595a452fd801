/*
 * Single-method callback through which a pin request's result is delivered.
 */
package com.tapsdk.tapad;

/**
 * Receives the outcome of a pin request on the main thread, once.
 */
public interface ShortcutPinCallback {
    void onResult(PinShortcutResult result);
}
