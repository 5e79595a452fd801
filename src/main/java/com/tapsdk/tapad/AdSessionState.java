/*
 * Mutable holder shared by the users of one countdown session; finished starts false.
 */
package com.tapsdk.tapad;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The countdown session of an ad on screen: the controller its close event goes to, and whether
 * the session has finished.
 */
public final class AdSessionState {
    public RewardCountdownController sink;
    /**
     * Atomic, so compareAndSet can flip it from false to true exactly once even with several
     * threads.
     */
    public final AtomicBoolean finished = new AtomicBoolean(false);
}
