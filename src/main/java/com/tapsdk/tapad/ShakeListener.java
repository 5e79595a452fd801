/*
 * Callback a shake detector uses to report a detected shake's type or a sensor setup failure.
 */
package com.tapsdk.tapad;

/**
 * Callback of a ShakeController: a shake of the given type was detected, or the sensors could
 * not be set up.
 */
public interface ShakeListener {
    void onShakeTriggered(int shakeType);

    void onSensorInitFailed();
}
