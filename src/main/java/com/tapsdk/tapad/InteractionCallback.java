/*
 * A one-method sink that views call with an AdResponse for each interaction they report.
 */
package com.tapsdk.tapad;

/**
 * Receives the interactions a reward screen's views report (clicks, popups, shortcuts).
 */
public interface InteractionCallback {
    void trackEvent(AdResponse event);
}
