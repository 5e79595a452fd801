/*
 * One shared holder for the mediation ADN id, which any thread may set and read.
 */
package com.tapsdk.tapad;

/**
 * The ADN id the host registers for this SDK when it runs inside a mediation; empty when none.
 */
public final class LocalAdnRegistry {
    public static final LocalAdnRegistry INSTANCE = new LocalAdnRegistry();

    /**
     * volatile, so a write from one thread is seen by readers on others.
     */
    public volatile String localAdnId = "";

    public String getLocalAdnId() {
        return localAdnId;
    }
}
