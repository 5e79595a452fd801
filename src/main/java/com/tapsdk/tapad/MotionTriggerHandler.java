/*
 * Turns an ad's button interaction settings into motion detectors and registers them with a shared
 * ShakeController. dispatchSpeed builds an AccelerometerListener from per-axis speed flags and
 * thresholds, and dispatchDegree builds a RotationDetector from per-axis angle flags and values.
 * Both return false without registering anything when no axis is enabled, and they turn any
 * exception into false. Otherwise they return whatever register reports. The dispatcher is not set
 * by the constructor, so it has to be assigned before either method is called, or the call ends in
 * the catch and returns false.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 重力感应交互
 */
public final class MotionTriggerHandler {

    public final Activity activity;
    public final MarkerInterface dataSource;
    public ShakeController dispatcher;
    public final AtomicBoolean started = new AtomicBoolean(false);
    public final AtomicBoolean finished = new AtomicBoolean(false);
    public MotionTriggerHandler.Callback2 callback;

    public MotionTriggerHandler(Activity activity, MarkerInterface dataSource) {
        this.activity = activity;
        this.dataSource = dataSource;
    }

    public final boolean dispatchSpeed(AdInfo adInfo) {
        // Returns false up front unless at least one of the x, y or z speed flags is true, so no
        // listener is built for ads without speed interaction.
        if (!(adInfo.btnInteractionInfo.getBoolean("x_speed_enable") || adInfo.btnInteractionInfo.getBoolean("y_speed_enable")
                || adInfo.btnInteractionInfo.getBoolean("z_speed_enable"))) {

            return false;
        }
        try {

            AccelerometerListener accelerometerListener = new AccelerometerListener();
            final boolean enableX = adInfo.btnInteractionInfo.getBoolean("x_speed_enable");
            final boolean enableY = adInfo.btnInteractionInfo.getBoolean("y_speed_enable");
            final boolean enableZ = adInfo.btnInteractionInfo.getBoolean("z_speed_enable");
            float thresholdX = adInfo.btnInteractionInfo.getFloat(30, "x_speed");
            float thresholdY = adInfo.btnInteractionInfo.getFloat(30, "y_speed");
            float thresholdZ = adInfo.btnInteractionInfo.getFloat(30, "z_speed");

            accelerometerListener.enableX = enableX;
            accelerometerListener.enableY = enableY;
            accelerometerListener.enableZ = enableZ;

            // Each threshold is clamped to the range 5 to 200: a value of 3 becomes 5, 250 becomes
            // 200, and 30 passes unchanged.
            if (thresholdX < 5) {
                thresholdX = 5;
            } else if (thresholdX > 200) {
                thresholdX = 200;
            }
            accelerometerListener.thresholdX = thresholdX;

            if (thresholdY < 5) {
                thresholdY = 5;
            } else if (thresholdY > 200) {
                thresholdY = 200;
            }
            accelerometerListener.thresholdY = thresholdY;

            if (thresholdZ < 5) {
                thresholdZ = 5;
            } else if (thresholdZ > 200) {
                thresholdZ = 200;
            }
            accelerometerListener.thresholdZ = thresholdZ;

            accelerometerListener.reset();

            return this.dispatcher.register(accelerometerListener);

        } catch (Exception e) {

            // A failure while reading settings or registering, including a null dispatcher, is
            // reported as false instead of propagating.
            return false;
        }
    }

    public final boolean dispatchDegree(AdInfo adInfo) {

        if (!(adInfo.btnInteractionInfo.getBoolean("x_degree_enable") || adInfo.btnInteractionInfo.getBoolean("y_degree_enable")
                || adInfo.btnInteractionInfo.getBoolean("z_degree_enable"))) {

            return false;
        }

        try {

            RotationDetector rotationDetector = new RotationDetector();
            final boolean enable_x = adInfo.btnInteractionInfo.getBoolean("x_degree_enable");
            final boolean enable_y = adInfo.btnInteractionInfo.getBoolean("y_degree_enable");
            final boolean enable_z = adInfo.btnInteractionInfo.getBoolean("z_degree_enable");
            // Angle values go to configure as read, without the 5 to 200 clamp that is applied to
            // speeds.
            int x_degree = adInfo.btnInteractionInfo.getInt(120, "x_degree");
            int y_degree = adInfo.btnInteractionInfo.getInt(120, "y_degree");
            int z_degree = adInfo.btnInteractionInfo.getInt(120, "z_degree");

            rotationDetector.configure(enable_x, enable_y, enable_z, x_degree, y_degree, z_degree);

            return this.dispatcher.register(rotationDetector);

        } catch (Exception e) {

            return false;
        }
    }

    /**
     * Declares no methods, so a callback stored in the handler gives it nothing to invoke.
     */
    public interface Callback2 {
    }

}
