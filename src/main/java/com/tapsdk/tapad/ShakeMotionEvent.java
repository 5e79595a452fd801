/*
 * Stamps the construction time in epoch milliseconds and prints it as ShakeMotionClicked.
 */
package com.tapsdk.tapad;

public final class ShakeMotionEvent
{
    public final long timestamp = System.currentTimeMillis();

    @Override
    public final String toString() {
        return "ShakeMotionClicked{" +
                "timestamp=" + timestamp +
                '}';
    }
}
