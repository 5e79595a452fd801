/*
 * Holds a reward ad's load state in an AtomicInteger, so threads can read it and compare-and-set
 * it.
 */
package com.tapsdk.tapad;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Load state of a runtime reward ad: 0 idle, 1 load requested, 2 failed before the request,
 * 3 failed after it.
 */
public final class RewardLoadState {
    public final AtomicInteger state = new AtomicInteger(0);
}
