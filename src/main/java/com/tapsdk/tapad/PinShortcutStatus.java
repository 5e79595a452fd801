/*
 * The outcomes a pin-shortcut request can end with, ranging from success through refusal and
 * timeout to error.
 */
package com.tapsdk.tapad;

/**
 * Outcome of a pin-shortcut request. ShortcutVerifyRunnable reports SUCCESS when the shortcut
 * shows up as pinned.
 */
public enum PinShortcutStatus {

    SUCCESS,

    ALREADY_PINNED,

    REQUEST_NOT_SUPPORTED,

    REQUEST_REJECTED,

    CANCELLED_OR_TIMEOUT,

    ERROR
}
