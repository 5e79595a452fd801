/*
 * Stores a verification outcome in a volatile field; null means no outcome has arrived yet.
 */
package com.tapsdk.tapad;

/**
 * Keeps the outcome of a reward verification.
 */
public final class RewardResultHandler {
    public volatile Boolean verified;

    public final void onResult(boolean verified) {
        this.verified = verified;
    }
}
