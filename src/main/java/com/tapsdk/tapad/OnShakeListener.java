/*
 * A callback that receives the shake type, the measured value and the threshold that value
 * crossed.
 */
package com.tapsdk.tapad;

/**
 * Fired by a sensor listener when a motion passes its threshold. shakeType is 4 to 6 for a
 * rotation about X, Y or Z (degrees) and 7 to 9 for a speed along X, Y or Z.
 */
public interface OnShakeListener {
    void onShake(int shakeType, float intensity, float threshold);
}
