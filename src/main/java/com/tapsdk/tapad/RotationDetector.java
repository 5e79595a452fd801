/*
 * Detects a deliberate device rotation from rotation-vector sensor events and reports it to an
 * OnShakeListener. Each event is turned into azimuth, pitch and roll in degrees. The first sample
 * after a reset sets a baseline, later samples widen per-axis min/max ranges, and checkThresholds
 * fires when an enabled axis span exceeds its threshold. Pitch is tracked raw as x, roll as y and
 * azimuth as z, with y and z unwrapped around their baseline. After a trigger, reset plus a
 * 1-second cooldown suppress repeats; configure sets the axes and clamped thresholds, then resets.
 */
package com.tapsdk.tapad;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public final class RotationDetector implements SensorEventListener, ResettableCallback {
    public int accuracy;
    public float baselineY;
    public float baselineZ;
    public boolean enabledX;
    public boolean enabledY;
    public boolean enabledZ;
    public long lastSampleTime;
    public long lastTriggerTime;
    public OnShakeListener listener;
    public float maxX;
    public float maxY;
    public float maxZ;
    public float minX;
    public float minY;
    public float minZ;
    public boolean needsInit;
    public int thresholdX;
    public int thresholdY;
    public int thresholdZ;

    public RotationDetector() {
        this.needsInit = true;
        this.listener = null;
        this.enabledX = false;
        this.enabledY = false;
        this.enabledZ = false;
        // Accuracy starts at 2, so onAccuracyChanged resets only when a different value arrives.
        this.accuracy = 2;
    }

    /**
     * Axes are checked in the order z, y, x. Only the first one over its threshold fires, and
     * reset then makes the next event start a new baseline.
     */
    public final void checkThresholds(long now) {
        float spanX = Math.abs(this.maxX - this.minX);
        float spanY = Math.abs(this.maxY - this.minY);
        // A span above 180 may be the short way round the circle: 350 becomes 10 because 360 - 350
        // is smaller. The x span gets no such folding.
        if (spanY > 180.0f) {
            float wrappedSpanY = 360.0f - spanY;
            if (wrappedSpanY < spanY) {
                spanY = wrappedSpanY;
            }
        }
        float spanZ = Math.abs(this.maxZ - this.minZ);
        if (spanZ > 180.0f) {
            float wrappedSpanZ = 360.0f - spanZ;
            if (wrappedSpanZ < spanZ) {
                spanZ = wrappedSpanZ;
            }
        }
        if (this.enabledZ && spanZ > this.thresholdZ) {
            this.lastTriggerTime = now;
            OnShakeListener listener = this.listener;
            if (listener != null) {
                // The listener receives 6, 5 or 4 for the z, y or x axis, together with the
                // measured span and the threshold it exceeded.
                listener.onShake(6, spanZ, this.thresholdZ);
            }
            reset();
            return;
        }
        if (this.enabledY && spanY > this.thresholdY) {
            this.lastTriggerTime = now;
            OnShakeListener listener2 = this.listener;
            if (listener2 != null) {
                listener2.onShake(5, spanY, this.thresholdY);
            }
            reset();
            return;
        }
        if (!this.enabledX || !(spanX > this.thresholdX)) {
            return;
        }
        this.lastTriggerTime = now;
        OnShakeListener listener3 = this.listener;
        if (listener3 != null) {
            listener3.onShake(4, spanX, this.thresholdX);
        }
        reset();
    }

    /**
     * Keeps thresholds within 5 to 180 degrees: 2 becomes 5 and 200 becomes 180.
     */
    public static int clampDegrees(int degrees) {
        if (degrees < 5) {
            String.format("Degree threshold too low (%d°), clamping to %d°", Integer.valueOf(degrees), 5);
            return 5;
        }
        if (degrees > 180) {
            String.format("Degree threshold too high (%d°), clamping to %d°", Integer.valueOf(degrees), 180);
            return 180;
        }
        return degrees;
    }

    /**
     * Used for deltas beyond 90 degrees. A positive delta moves only the max and any other delta
     * only the min, each to baseline + delta. Axis names other than "y" and "z" are ignored.
     */
    public final void handleAxisDelta(float delta, String axis) {
        if ("y".equals(axis)) {
            if (delta > 0.0f) {
                this.maxY = Math.max(this.maxY, this.baselineY + delta);
                return;
            } else {
                this.minY = Math.min(this.minY, this.baselineY + delta);
                return;
            }
        }
        if ("z".equals(axis)) {
            if (delta > 0.0f) {
                this.maxZ = Math.max(this.maxZ, this.baselineZ + delta);
            } else {
                this.minZ = Math.min(this.minZ, this.baselineZ + delta);
            }
        }
    }

    public final void updateAxisRange(float angle, float baseline, String axis) {
        // The delta from the baseline is wrapped into ±180. With baseline -170 and reading 170,
        // the delta is -20 and unwrapped is -190, so the range keeps growing past ±180 without jumping.
        float delta = (angle - baseline) % 360.0f;
        if (delta > 180.0f) {
            delta -= 360.0f;
        } else if (delta < -180.0f) {
            delta += 360.0f;
        }
        // unwrapped may fall outside ±180. That lets max - min measure the real swing, and
        // checkThresholds folds spans over 180.
        float unwrapped = baseline + delta;
        if ("y".equals(axis)) {
            // Deltas beyond 90 degrees go through handleAxisDelta, which moves only the bound on
            // the delta's side.
            if (Math.abs(delta) > 90.0f) {
                handleAxisDelta(delta, "y");
                return;
            } else {
                this.minY = Math.min(this.minY, unwrapped);
                this.maxY = Math.max(this.maxY, unwrapped);
                return;
            }
        }
        if ("z".equals(axis)) {
            if (Math.abs(delta) > 90.0f) {
                handleAxisDelta(delta, "z");
            } else {
                this.minZ = Math.min(this.minZ, unwrapped);
                this.maxZ = Math.max(this.maxZ, unwrapped);
            }
        }
    }

    public final void configure(boolean enableX, boolean enableY, boolean enableZ, int degreesX, int degreesY, int degreesZ) {
        this.enabledX = enableX;
        this.enabledY = enableY;
        this.enabledZ = enableZ;
        this.thresholdX = clampDegrees(degreesX);
        this.thresholdY = clampDegrees(degreesY);
        this.thresholdZ = clampDegrees(degreesZ);
        String.format("\u2699\ufe0f Rotation detector configured: x=%s(%d°), y=%s(%d°), z=%s(%d°)", enableX ? "ON" : "OFF", Integer.valueOf(this.thresholdX), enableY ? "ON" : "OFF", Integer.valueOf(this.thresholdY), enableZ ? "ON" : "OFF", Integer.valueOf(this.thresholdZ));
        // Resetting makes the next sample set a fresh baseline under the new thresholds, and it
        // also starts the cooldown.
        reset();
    }

    @Override // android.hardware.SensorEventListener
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        int previousAccuracy = this.accuracy;
        this.accuracy = accuracy;
        // Only a real change resets; repeated reports of the same accuracy keep the current
        // ranges.
        if (previousAccuracy != accuracy) {
            reset();
        }
    }

    @Override // com.tapsdk.tapad.ResettableCallback
    public final void onPayload(OnShakeListener callback) {
        this.listener = callback;
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent sensorEvent) {
        // Events are dropped until onPayload supplies a listener.
        if (this.listener == null) {
            return;
        }
        if (sensorEvent.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            long now = System.currentTimeMillis();
            // Cooldown: events are ignored for 1000 ms after a trigger. reset also stamps
            // lastTriggerTime, so configure and accuracy changes start the same cooldown.
            if (now - this.lastTriggerTime < 1000) {
                return;
            }
            try {
                // getOrientation fills azimuth, pitch and roll in radians, in that order; they are
                // converted to degrees below.
                float[] rotationMatrix = new float[16];
                SensorManager.getRotationMatrixFromVector(rotationMatrix, sensorEvent.values);
                float[] orientation = new float[3];
                SensorManager.getOrientation(rotationMatrix, orientation);
                float azimuth = (float) Math.toDegrees(orientation[0]);
                float pitch = (float) Math.toDegrees(orientation[1]);
                float roll = (float) Math.toDegrees(orientation[2]);
                if (this.needsInit) {
                    this.baselineY = roll;
                    this.baselineZ = azimuth;
                    this.minX = pitch;
                    this.maxX = pitch;
                    this.minY = roll;
                    this.maxY = roll;
                    this.minZ = azimuth;
                    this.maxZ = azimuth;
                    this.lastSampleTime = now;
                    this.needsInit = false;
                    return;
                }
                // A window older than 3000 ms is discarded and restarted from this sample, so the
                // rotation must reach the threshold within about 3 seconds of the window's start.
                if (now - this.lastSampleTime > 3000) {
                    this.baselineY = roll;
                    this.baselineZ = azimuth;
                    this.minX = pitch;
                    this.maxX = pitch;
                    this.minY = roll;
                    this.maxY = roll;
                    this.minZ = azimuth;
                    this.maxZ = azimuth;
                    this.lastSampleTime = now;
                    this.needsInit = false;
                    return;
                }
                this.minX = Math.min(this.minX, pitch);
                this.maxX = Math.max(this.maxX, pitch);
                updateAxisRange(roll, this.baselineY, "y");
                updateAxisRange(azimuth, this.baselineZ, "z");
                checkThresholds(now);
            } catch (Exception e) {
            }
        }
    }

    @Override // com.tapsdk.tapad.ResettableCallback
    public final void reset() {
        this.needsInit = true;
        this.lastTriggerTime = System.currentTimeMillis();
        // A zero lastSampleTime does not matter while needsInit is true, because the next sample
        // reinitialises and sets it.
        this.lastSampleTime = 0L;
    }
}
