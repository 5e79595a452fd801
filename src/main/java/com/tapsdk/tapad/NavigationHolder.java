/*
 * Holds only static volatile fields, so a hook or ready flag written on one thread is seen on the
 * others.
 */
package com.tapsdk.tapad;

/**
 * Process-wide holder of the media's pre-jump hook; its class is also the lock of the record
 * client's one-time set-up.
 */
public final class NavigationHolder {
    public static volatile MediaPreConversionHook preConversionHook;
    public static volatile boolean recordClientReady;
}
