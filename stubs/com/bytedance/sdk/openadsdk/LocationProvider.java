package com.bytedance.sdk.openadsdk;

/**
 * Stand-in for Pangle's app-supplied location.
 */
public interface LocationProvider {
    double getLatitude();

    double getLongitude();
}
