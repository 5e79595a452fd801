package com.tapsdk.tapad;

import java.util.HashSet;

/**
 * Holds a pending counter that {@link #release()} counts down to zero.
 */
public final class ResourceTracker {
    public static final HashSet trackedItems = new HashSet();
    public static int pendingCount = 0;

    /**
     * Decrements the pending counter if it is positive.
     * @return always 0.0f
     */
    public static float release() {
        // Stops at zero, so extra calls never make the count negative.
        if (ResourceTracker.pendingCount > 0) ResourceTracker.pendingCount--;
        return 0f;
    }
}
