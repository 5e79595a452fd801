package com.tapsdk.tapad;

/**
 * Event dispatched to an ad's controllers when its screen closes.
 */
public final class AdCloseEvent {
}
