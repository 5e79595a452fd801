/*
 * Reads the step-counter sensor once per call and reports support, permission, the step count and
 * the boot time through OnStepsCallback.
 */
package com.galrotor.component.steps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemClock;

/**
 * 读取计步传感器（开机以来的累计步数）
 */
public final class StepsManager {

    private static final StepsManager INSTANCE = new StepsManager();

    private StepsManager() {
    }

    public static StepsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Answers once: at once when the device has no step counter or the permission is missing,
     * otherwise with the sensor's first reading.
     */
    public void obtainSteps(Activity activity, OnStepsCallback callback) {
        final StepsInfo info = new StepsInfo();
        // Boot time is wall-clock time minus time since boot: now at 10,000,000 ms with 4,000,000
        // ms of uptime gives 6,000,000.
        info.startupTime = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        info.isSupported = sensor != null;
        // Before Android 10 (Q) the step counter needs no runtime permission, so it counts as
        // granted.
        info.hasPermission = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                || activity.checkSelfPermission(Manifest.permission.ACTIVITY_RECOGNITION) == PackageManager.PERMISSION_GRANTED;
        if (!info.isSupported || !info.hasPermission) {
            callback.onSteps(info);
            return;
        }
        sensorManager.registerListener(new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // Unregistering on the first event makes this a one-shot read, so later sensor
                // events cannot call back again.
                sensorManager.unregisterListener(this);
                // values[0] is a float count of steps since boot, cast to a whole number.
                info.steps = (long) event.values[0];
                callback.onSteps(info);
            }

            @Override
            public void onAccuracyChanged(Sensor s, int accuracy) {
            }
        }, sensor, SensorManager.SENSOR_DELAY_NORMAL);
    }
}
