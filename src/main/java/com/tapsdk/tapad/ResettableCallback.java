package com.tapsdk.tapad;

/**
 * Sensor listener of a ShakeController: it is handed the shake listener to fire and can be reset.
 */
public interface ResettableCallback {
    void onPayload(OnShakeListener listener);

    void reset();
}
