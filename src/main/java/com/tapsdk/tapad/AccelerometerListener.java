/*
 * Detects a shake from the accelerometer for the one OnShakeListener set through onPayload. Each
 * sample updates a low-pass gravity estimate kept across calls in the gravity array, and the
 * absolute difference from that estimate is the per-axis speed tested against the thresholds.
 * reset makes the next sample reseed gravity and blocks triggers for a second, and nothing fires
 * while no listener is set.
 */
package com.tapsdk.tapad;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Turns accelerometer samples into a speed per axis: the acceleration with gravity filtered out,
 * in m/s². It fires the listener with type 7, 8 or 9 (X, Y, Z) when an enabled axis exceeds its
 * threshold, then waits one second before the next trigger.
 */
public final class AccelerometerListener implements SensorEventListener, ResettableCallback {
    public int accuracy = 2;
    public boolean enableX;
    public boolean enableY;
    public boolean enableZ;
    public float thresholdX = 30;
    public float thresholdY = 30;
    public float thresholdZ = 30;
    public OnShakeListener listener;
    public final float[] gravity = new float[3];
    public boolean needsInit = true;
    public long lastTriggerTime;

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (listener == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
            return;
        }
        long now = System.currentTimeMillis();
        // The first sample after a reset only seeds the gravity estimate.
        if (needsInit) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            needsInit = false;
            return;
        }
        float[] speed = new float[3];
        for (int i = 0; i < 3; i++) {
            // With gravity 9.8 and a sample of 50, gravity becomes 0.8*9.8 + 0.2*50 = 17.84 and
            // speed |50 - 17.84| = 32.16, which passes the default threshold 30.
            gravity[i] = 0.8f * gravity[i] + 0.2f * event.values[i];
            speed[i] = Math.abs(event.values[i] - gravity[i]);
        }
        // The filter keeps updating during the cooldown, so the gravity estimate is current when
        // triggers resume.
        if (now - lastTriggerTime < 1000) {
            return;
        }
        boolean[] enabled = {enableX, enableY, enableZ};
        float[] threshold = {thresholdX, thresholdY, thresholdZ};
        for (int i = 0; i < 3; i++) {
            // Axes are tested in X, Y, Z order and only the first enabled one over its threshold
            // fires; a speed equal to the threshold does not.
            if (enabled[i] && speed[i] > threshold[i]) {
                lastTriggerTime = now;
                listener.onShake(7 + i, speed[i], threshold[i]);
                return;
            }
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        this.accuracy = accuracy;
    }

    @Override
    public final void onPayload(OnShakeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void reset() {
        // Forces a new gravity estimate and starts the one-second trigger cooldown from now.
        needsInit = true;
        lastTriggerTime = System.currentTimeMillis();
    }
}
