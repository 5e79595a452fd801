/*
 * Turns device motion into input for a native shake detector. configureFromJson parses per-axis
 * speed and angle settings, passes them to native code, and records whether any speed axis or any
 * angle axis is on. start then registers, at game rate, only the accelerometer and/or
 * rotation-vector sensor those flags need. Each sensor event becomes raw acceleration or
 * orientation angles in degrees and is forwarded with a millisecond timestamp. Configuration must
 * therefore run before start, and stop or release unregisters the sensors and tells native code to
 * go inactive.
 */
package com.tapsdk.tapad.internal.runtime.shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.json.JSONObject;

/**
 * Acts as its own listener, so one instance serves both sensors and stop can unregister them in a
 * single call.
 */
public class ShakeManager implements SensorEventListener {
    private static final String TAG = "ShakeManager";

    /**
     * Stay null when the sensor service or a sensor is missing, and start then skips that sensor.
     */
    private SensorManager mSensorManager;
    private Sensor mAccelerometerSensor;
    private Sensor mRotationVectorSensor;

    /**
     * Hold registerListener's result for each sensor from start, and are cleared together in stop.
     */
    private boolean mAccelRegistered = false;
    private boolean mRotationRegistered = false;

    /**
     * Becomes true only after at least one registration succeeds, and guards start and stop
     * against repeated calls.
     */
    private boolean mStarted = false;
    /**
     * Both begin false, so start registers nothing until configureFromJson enables at least one
     * axis.
     */
    private boolean mSpeedAnyEnabled = false;
    private boolean mDegreeAnyEnabled = false;

    /**
     * Last accuracy reported per sensor, seeded with MEDIUM; a report that differs from it resets
     * native state.
     */
    private int mAccelAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;
    private int mRotationAccuracy = SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM;

    /**
     * Looks the sensors up once; a Context without a sensor service leaves every sensor null, so
     * start returns false.
     */
    public ShakeManager(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorManager = sensorManager;
        if (mSensorManager != null) {
            mAccelerometerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mRotationVectorSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
    }

    public boolean hasAccelerometerSensor() {
        return mAccelerometerSensor != null;
    }

    public boolean hasRotationVectorSensor() {
        return mRotationVectorSensor != null;
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * reference is forwarded to native code unchanged; the defaults below apply to any key that is
     * absent.
     */
    public void configureFromJson(String condition, int reference) {
        // Parse condition JSON and configure native state
        float xSpeedThreshold = 250f;
        float ySpeedThreshold = 250f;
        float zSpeedThreshold = 250f;
        boolean xSpeedEnable = false;
        boolean ySpeedEnable = false;
        boolean zSpeedEnable = false;
        boolean xDegreeEnable = false;
        boolean yDegreeEnable = false;
        boolean zDegreeEnable = false;
        int xDegree = 45;
        int yDegree = 45;
        int zDegree = 45;

        // A null or malformed condition throws in the JSONObject constructor before any key is
        // read, so the catch leaves every axis disabled with speed 250 and angle 45.
        try {
            JSONObject c = new JSONObject(condition);
            // Only the integer 1 enables an axis; any other value, or a missing key, leaves it
            // off.
            xSpeedEnable = c.optInt("x_speed_enable", 0) == 1;
            ySpeedEnable = c.optInt("y_speed_enable", 0) == 1;
            zSpeedEnable = c.optInt("z_speed_enable", 0) == 1;
            xSpeedThreshold = (float) c.optDouble("x_speed", 250f);
            ySpeedThreshold = (float) c.optDouble("y_speed", 250f);
            zSpeedThreshold = (float) c.optDouble("z_speed", 250f);
            xDegreeEnable = c.optInt("x_degree_enable", 0) == 1;
            yDegreeEnable = c.optInt("y_degree_enable", 0) == 1;
            zDegreeEnable = c.optInt("z_degree_enable", 0) == 1;
            xDegree = c.optInt("x_degree", 45);
            yDegree = c.optInt("y_degree", 45);
            zDegree = c.optInt("z_degree", 45);
        } catch (Exception e) {
            // ignore parse errors
        }

        // These flags decide which sensors start registers; reconfiguring while started changes
        // the native thresholds but not the registered sensors, because start returns early.
        mSpeedAnyEnabled = xSpeedEnable || ySpeedEnable || zSpeedEnable;
        mDegreeAnyEnabled = xDegreeEnable || yDegreeEnable || zDegreeEnable;

        // Runs even when parsing failed, so native code always receives a complete configuration,
        // with all axes off in that case.
        nativeShakeConfigure(
                xSpeedEnable, ySpeedEnable, zSpeedEnable,
                xSpeedThreshold, ySpeedThreshold, zSpeedThreshold,
                xDegreeEnable, yDegreeEnable, zDegreeEnable,
                xDegree, yDegree, zDegree,
                reference);
    }

    /**
     * Returns false when both groups are disabled, no needed sensor exists, or every registration
     * is refused; native state then stays inactive.
     */
    public boolean start() {
        if (mStarted) {
            return true;
        }
        if (mSensorManager == null) {
            return false;
        }

        boolean registeredAny = false;

        // Example: x_speed_enable=1 with every degree flag 0 registers only the accelerometer.
        if (mSpeedAnyEnabled && mAccelerometerSensor != null) {
            mAccelRegistered = mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
            registeredAny |= mAccelRegistered;
        }
        if (mDegreeAnyEnabled && mRotationVectorSensor != null) {
            mRotationRegistered = mSensorManager.registerListener(this, mRotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
            registeredAny |= mRotationRegistered;
        }

        // One successful registration is enough to mark the manager started, even if the other
        // sensor failed.
        if (registeredAny) {
            nativeShakeSetActive(true);
            mStarted = true;
        }
        return mStarted;
    }

    /**
     * Does nothing unless started; unregisterListener(this) removes every sensor this listener
     * holds.
     */
    public void stop() {
        if (!mStarted) {
            return;
        }
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        mAccelRegistered = false;
        mRotationRegistered = false;
        mStarted = false;
        nativeShakeSetActive(false);
    }

    /**
     * Same as stop; the sensor references are kept, so the instance can be started again.
     */
    public void release() {
        stop();
    }

    /**
     * Clears native detector state without touching sensor registration.
     */
    public void reset() {
        nativeShakeReset();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Samples carry wall-clock milliseconds taken at delivery, not the event's own timestamp.
        long timestampMs = System.currentTimeMillis();
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Raw accelerometer axes in m/s², gravity included, are passed on without
                // filtering.
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                nativeShakeOnAccelSample(x, y, z, timestampMs);
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                // A 16-element array yields a 4x4 rotation matrix, a size getOrientation also
                // accepts.
                float[] rotation = new float[16];
                SensorManager.getRotationMatrixFromVector(rotation, event.values);
                float[] angles = new float[3];
                SensorManager.getOrientation(rotation, angles);
                // azimuth [−π,π], pitch [−π/2,π/2], roll [−π,π] → convert to degrees
                float azimuthDeg = (float) Math.toDegrees(angles[0]);
                float pitchDeg = (float) Math.toDegrees(angles[1]);
                float rollDeg = (float) Math.toDegrees(angles[2]);
                // Arguments go in pitch, roll, azimuth order into the native method's first,
                // second and third parameters.
                nativeShakeOnOrientationSample(pitchDeg, rollDeg, azimuthDeg, timestampMs);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Only a change from the stored level resets native state, so repeated reports of one
        // level are ignored; the first report that differs from MEDIUM also triggers a reset.
        if (sensor == null) {
            return;
        }
        switch (sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                if (mAccelAccuracy != accuracy) {
                    mAccelAccuracy = accuracy;
                    sensor.getName();
                    nativeShakeReset();
                }
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                if (mRotationAccuracy != accuracy) {
                    mRotationAccuracy = accuracy;
                    sensor.getName();
                    nativeShakeReset();
                }
                break;
            default:
                break;
        }
    }

    // Native bridge
    private static native void nativeShakeConfigure(
            boolean xSpeedEnable, boolean ySpeedEnable, boolean zSpeedEnable,
            float xSpeed, float ySpeed, float zSpeed,
            boolean xDegreeEnable, boolean yDegreeEnable, boolean zDegreeEnable,
            int xDegree, int yDegree, int zDegree,
            int reference);
    /**
     * Set true by a successful start and false by stop.
     */
    private static native void nativeShakeSetActive(boolean active);
    private static native boolean nativeShakeIsActive();
    private static native void nativeShakeOnAccelSample(float x, float y, float z, long timestampMs);
    private static native void nativeShakeOnOrientationSample(float x, float z, float y, long timestampMs);
    private static native void nativeShakeReset();
}
