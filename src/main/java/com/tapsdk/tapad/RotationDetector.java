package com.tapsdk.tapad;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns rotation-vector orientation into swing spans per axis. X is pitch, Y is roll, Z is
 * azimuth. It fires the listener when an enabled span exceeds its threshold.
 */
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
        this.accuracy = 2;
    }

    /**
     * Only one axis can fire per check, in the order Z, then Y, then X. Each trigger stores the
     * time and resets the baseline.
     */
    public final void checkThresholds(long j) {
        float fAbs = Math.abs(this.maxX - this.minX);
        float fAbs2 = Math.abs(this.maxY - this.minY);
        // Roll and azimuth wrap at ±180°. A span from -170 to 170 is 340 and counts as 20. Pitch
        // is not wrapped.
        if (fAbs2 > 180.0f) {
            float f = 360.0f - fAbs2;
            if (f < fAbs2) {
                fAbs2 = f;
            }
        }
        float fAbs3 = Math.abs(this.maxZ - this.minZ);
        if (fAbs3 > 180.0f) {
            float f2 = 360.0f - fAbs3;
            if (f2 < fAbs3) {
                fAbs3 = f2;
            }
        }
        if (this.enabledZ && fAbs3 > this.thresholdZ) {
            this.lastTriggerTime = j;
            OnShakeListener listener = this.listener;
            if (listener != null) {
                listener.onShake(6, fAbs3, this.thresholdZ);
            }
            reset();
            return;
        }
        if (this.enabledY && fAbs2 > this.thresholdY) {
            this.lastTriggerTime = j;
            OnShakeListener listener2 = this.listener;
            if (listener2 != null) {
                listener2.onShake(5, fAbs2, this.thresholdY);
            }
            reset();
            return;
        }
        if (!this.enabledX || !(fAbs > this.thresholdX)) {
            return;
        }
        this.lastTriggerTime = j;
        OnShakeListener listener3 = this.listener;
        if (listener3 != null) {
            listener3.onShake(4, fAbs, this.thresholdX);
        }
        reset();
    }

    /**
     * Limits thresholds to the range 5 to 180 degrees. 3 becomes 5 and 200 becomes 180.
     */
    public static int clampDegrees(int i) {
        if (i < 5) {
            String.format("Degree threshold too low (%d°), clamping to %d°", Integer.valueOf(i), 5);
            return 5;
        }
        if (i > 180) {
            String.format("Degree threshold too high (%d°), clamping to %d°", Integer.valueOf(i), 180);
            return 180;
        }
        return i;
    }

    /**
     * For large jumps, only the max grows on a positive delta and only the min on a negative one,
     * measured from the baseline.
     */
    public final void handleAxisDelta(float f, String str) {
        if ("y".equals(str)) {
            float f2 = this.minY;
            float f3 = this.maxY;
            if (f > 0.0f) {
                this.maxY = Math.max(f3, this.baselineY + f);
                return;
            } else {
                this.minY = Math.min(f2, this.baselineY + f);
                return;
            }
        }
        if ("z".equals(str)) {
            float f4 = this.minZ;
            float f5 = this.maxZ;
            if (f > 0.0f) {
                this.maxZ = Math.max(f5, this.baselineZ + f);
            } else {
                this.minZ = Math.min(f4, this.baselineZ + f);
            }
        }
    }

    public final void updateAxisRange(float f, float f2, String str) {
        // The delta from the baseline is wrapped into ±180. With baseline -170 and reading 170,
        // the delta is -20 and f4 is -190, so the range keeps growing past ±180 without jumping.
        float f3 = (f - f2) % 360.0f;
        if (f3 > 180.0f) {
            f3 -= 360.0f;
        } else if (f3 < -180.0f) {
            f3 += 360.0f;
        }
        float f4 = f2 + f3;
        if ("y".equals(str)) {
            // Deltas beyond 90° are routed through handleAxisDelta instead of updating min and max
            // directly.
            if (Math.abs(f3) > 90.0f) {
                handleAxisDelta(f3, "y");
                return;
            } else {
                this.minY = Math.min(this.minY, f4);
                this.maxY = Math.max(this.maxY, f4);
                return;
            }
        }
        if ("z".equals(str)) {
            if (Math.abs(f3) > 90.0f) {
                handleAxisDelta(f3, "z");
            } else {
                this.minZ = Math.min(this.minZ, f4);
                this.maxZ = Math.max(this.maxZ, f4);
            }
        }
    }

    public final void configure(boolean z, boolean z2, boolean z3, int i, int i2, int i3) {
        this.enabledX = z;
        this.enabledY = z2;
        this.enabledZ = z3;
        this.thresholdX = clampDegrees(i);
        this.thresholdY = clampDegrees(i2);
        this.thresholdZ = clampDegrees(i3);
        String.format("\u2699\ufe0f Rotation detector configured: x=%s(%d°), y=%s(%d°), z=%s(%d°)", z ? "ON" : "OFF", Integer.valueOf(this.thresholdX), z2 ? "ON" : "OFF", Integer.valueOf(this.thresholdY), z3 ? "ON" : "OFF", Integer.valueOf(this.thresholdZ));
        // Reconfiguring restarts tracking and also starts the one-second trigger cooldown.
        reset();
    }

    @Override // android.hardware.SensorEventListener
    public final void onAccuracyChanged(Sensor sensor, int i) {
        // Only a real change in accuracy resets tracking. The initial value is 2.
        int i2 = this.accuracy;
        this.accuracy = i;
        if (i2 != i) {
            reset();
        }
    }

    @Override // com.tapsdk.tapad.ResettableCallback
    public final void onPayload(OnShakeListener callback) {
        this.listener = callback;
    }

    @Override // android.hardware.SensorEventListener
    public final void onSensorChanged(SensorEvent sensorEvent) {
        // Samples are ignored until a listener is set.
        if (this.listener == null) {
            return;
        }
        if (sensorEvent.sensor.getType() == 11) {
            long jCurrentTimeMillis = System.currentTimeMillis();
            // A one-second cooldown after the last trigger or reset.
            if (jCurrentTimeMillis - this.lastTriggerTime < 1000) {
                return;
            }
            try {
                float[] fArr = new float[16];
                SensorManager.getRotationMatrixFromVector(fArr, sensorEvent.values);
                float[] fArr2 = new float[3];
                // Orientation comes out as azimuth, pitch and roll in radians and is converted to
                // degrees.
                SensorManager.getOrientation(fArr, fArr2);
                float fDegrees = (float) Math.toDegrees(fArr2[0]);
                float fDegrees2 = (float) Math.toDegrees(fArr2[1]);
                float fDegrees3 = (float) Math.toDegrees(fArr2[2]);
                // The first sample after a reset only sets the baseline and the ranges and
                // triggers nothing.
                if (this.needsInit) {
                    this.baselineY = fDegrees3;
                    this.baselineZ = fDegrees;
                    this.minX = fDegrees2;
                    this.maxX = fDegrees2;
                    this.minY = fDegrees3;
                    this.maxY = fDegrees3;
                    this.minZ = fDegrees;
                    this.maxZ = fDegrees;
                    this.lastSampleTime = jCurrentTimeMillis;
                    this.needsInit = false;
                    return;
                }
                // lastSampleTime is set only when a baseline is taken. A swing must therefore
                // finish within 3 s of the baseline, or the window restarts.
                if (jCurrentTimeMillis - this.lastSampleTime > 3000) {
                    this.baselineY = fDegrees3;
                    this.baselineZ = fDegrees;
                    this.minX = fDegrees2;
                    this.maxX = fDegrees2;
                    this.minY = fDegrees3;
                    this.maxY = fDegrees3;
                    this.minZ = fDegrees;
                    this.maxZ = fDegrees;
                    this.lastSampleTime = jCurrentTimeMillis;
                    this.needsInit = false;
                    return;
                }
                this.minX = Math.min(this.minX, fDegrees2);
                this.maxX = Math.max(this.maxX, fDegrees2);
                updateAxisRange(fDegrees3, this.baselineY, "y");
                updateAxisRange(fDegrees, this.baselineZ, "z");
                checkThresholds(jCurrentTimeMillis);
            } catch (Exception e) {
            }
        }
    }

    @Override // com.tapsdk.tapad.ResettableCallback
    public final void reset() {
        // Forces a new baseline on the next sample and starts the one-second trigger cooldown from
        // now.
        this.needsInit = true;
        this.lastTriggerTime = System.currentTimeMillis();
        this.lastSampleTime = 0L;
    }
}
