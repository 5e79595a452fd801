/*
 * Callback through which a session announces that its ad was replaced.
 */
package com.tapsdk.tapad;

/**
 * The reward screen a session is shown on; the session tells it when its ad is replaced.
 */
public interface AdSessionCallback {
    void onAdReplaced();
}
