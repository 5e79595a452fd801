/*
 * Manages a motion sensor that detects a shake on an ad and reports sensor and shake events
 * through EventTracker. createController stops and drops every earlier controller in the static
 * registry before adding a new one. register hands the listener the internal shakeListener, evicts
 * all other controllers, then registers the rotation vector sensor or the accelerometer, depending
 * on the listener type. When the listener detects a shake, onShake drops repeats within one second
 * and skips while certain dialogs are showing. It then records metrics, sends three tracking
 * events, calls the callback and unregisters both sensors, so each registration yields at most one
 * callback.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.tapsdk.tapad.model.entities.AdInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

/**
 * 传感器动画控制器，负责管理传感器监听和动画触发逻辑。
 */
public final class ShakeController {
    /**
     * Keys are held weakly, so a controller nobody references can disappear from here. The value
     * is false when a controller is added and true once its register call has evicted the others.
     */
    public static final WeakHashMap<ShakeController, Boolean> controllers = new WeakHashMap<>();

    public final SensorManager sensorManager;
    public final Sensor gyroscopeSensor;
    public final Sensor accelerometerSensor;
    public final Sensor rotationVectorSensor;

    public final ShakeListener callback;
    /**
     * Set before the platform register call and cleared in unregisterAccelerometer. It is also the
     * source of dataAccuracy for accelerometer shakes.
     */
    public AccelerometerListener accelerometerListener;
    public RotationDetector rotationListener;
    /**
     * Holds the boolean returned by SensorManager.registerListener, and false after an exception
     * or an unregister. The single-sensor check in register reads these flags.
     */
    public boolean accelerometerRegistered = false;
    public boolean rotationRegistered = false;
    public final WeakReference<Activity> activityRef;
    /**
     * Epoch milliseconds of the last shake that got past the dialog checks. It starts at 0, so the
     * first shake is never debounced.
     */
    public long lastShakeTime = 0;

    // 数据收集 - 当前基于单传感器策略实现
    public final AdInfo adInfo;
    public final EventTracker tracker;
    /**
     * responseTime, sensorType, samplingRate and dataAccuracy are filled in on each accepted shake
     * and sent with the user-triggered event.
     */
    public long responseTime;
    public String sensorType;
    public int samplingRate;
    public int dataAccuracy;
    /**
     * Set at the start of each register call; responseTime is measured from here.
     */
    public long registerTime = 0;

    /**
     * Synchronized on the class together with the registry blocks in register. The count is taken
     * before the loop, and each old controller's sensors are unregistered before the map is
     * cleared, so no earlier listener keeps receiving sensor events.
     */
    public static synchronized ShakeController createController(Activity activity, ShakeListener callback, AdInfo adInfo) {
        // 彻底清理可能存在的旧实例
        int cleanedCount = controllers.size();
        for (ShakeController oldController : controllers.keySet()) {
            oldController.unregisterRotationVector();
            oldController.unregisterAccelerometer();
        }
        controllers.clear();

        if (cleanedCount > 0) {
            String.format("🧹 Cleaned %d old shake controllers", cleanedCount);
        }

        ShakeController controller = new ShakeController(activity, callback, adInfo);
        // The new controller is already in the registry, so its first register call skips the
        // single-sensor refusal check.
        controllers.put(controller, false);
        return controller;
    }

    /**
     * Returns false for a null listener. Returns true at once if the same listener is already
     * registered. A listener that is neither a RotationDetector nor an AccelerometerListener still
     * evicts the other controllers, but it registers no sensor, sends no event and returns false.
     */
    public boolean register(ResettableCallback listener) {
        if (listener == null) {
            return false;
        }

        // 检查当前注册的监听器，如果相同则直接返回成功
        if (listener instanceof RotationDetector) {
            RotationDetector rotationListener = (RotationDetector) listener;
            if (this.rotationListener == rotationListener && rotationRegistered) {
                return true;
            }
        } else if (listener instanceof AccelerometerListener) {
            AccelerometerListener accelerometerListener = (AccelerometerListener) listener;
            if (this.accelerometerListener == accelerometerListener && accelerometerRegistered) {
                return true;
            }
        }

        // 检查是否可以注册（单传感器策略）
        synchronized (ShakeController.class) {
            // Only a controller missing from the registry can be refused. If any listed controller
            // still holds a sensor, this one returns false without touching anything. Otherwise it
            // joins with the value false.
            if (!controllers.containsKey(this)) {
                boolean canRegister = true;
                for (ShakeController controller : controllers
                        .keySet()) {
                    if (controller.accelerometerRegistered
                            || controller.rotationRegistered) {
                        canRegister = false;
                        break;
                    }
                }

                if (!canRegister) {
                    return false;
                }

                controllers.put(this, false);
            }
        }

        // 记录并重置统计
        registerTime = System.currentTimeMillis();
        // Reset clears the listener's state from any earlier use. onPayload gives it
        // shakeListener, which is how a detected shake reaches onShake below.
        listener.reset();
        listener.onPayload(shakeListener);

        synchronized (ShakeController.class) {
            // The other controllers are collected first and removed after the loop, because
            // removing keys while iterating keySet would throw ConcurrentModificationException.
            List<ShakeController> toBeRemove = new ArrayList<>();
            for (ShakeController controller : controllers.keySet()) {
                if (controller == this) continue;
                controller.unregisterRotationVector();
                controller.unregisterAccelerometer();
                toBeRemove.add(controller);
            }
            for (ShakeController controller : toBeRemove)
                controllers.remove(controller);
            // Marks this controller as the one that passed eviction. It is now the only entry in
            // the registry.
            controllers.put(this, true);
        }

        boolean sensorRegistered = false;
        String sensorType = "";

        if (listener instanceof RotationDetector) {
            sensorRegistered = registerRotationVector((RotationDetector) listener);
            sensorType = "rotation_vector";
        } else if (listener instanceof AccelerometerListener) {
            sensorRegistered = registerAccelerometer((AccelerometerListener) listener);
            sensorType = "accelerometer";
        }

        // 追踪传感器注册状态
        if (adInfo != null && adInfo.trackBackData != null && !sensorType.isEmpty()) {
            List<String> sensors = new ArrayList<>();
            sensors.add(sensorType);
            List<String> available = new ArrayList<>();
            if (accelerometerSensor != null) available.add("accelerometer");
            if (rotationVectorSensor != null) available.add("rotation_vector");
            if (gyroscopeSensor != null) available.add("gyroscope");

            try {
                Map<String, Object> params = new HashMap<>();
                params.put("event", "d10871aa");
                params.put("request_id", adInfo.trackBackData.requestId);
                params.put("track_id", adInfo.trackId);
                params.put("sensor_types", joinNames(sensors));
                params.put("register_success", sensorRegistered);
                params.put("timestamp", System.currentTimeMillis());
                if (!available.isEmpty()) {
                    params.put("available_sensors", joinNames(available));
                }
                tracker.reporter.recordEvent("d10871aa", params);
                Objects.toString(sensors);
            } catch (Exception e) {
            }
        }
        // The result of the platform registration, or false when the sensor or manager was missing
        // or registration threw.
        return sensorRegistered;
    }

    /**
     * Runs on each shake the registered listener detects. The third argument, seconds, is reported
     * as the threshold value.
     */
    public final OnShakeListener shakeListener = new OnShakeListener() {
        @Override
        public void onShake(int shakeType, float intensity, float seconds) {
            long currentTime = System.currentTimeMillis();

            // A shake within 1000 ms of the last accepted one is ignored; for example, shakes at
            // 5000 and 5600 ms accept only the first.
            if (currentTime - lastShakeTime < 1000) {
                return;
            }

            // The activity is held weakly and may be gone. In that case both dialog checks are
            // skipped and the shake goes ahead.
            Activity activity = activityRef != null ? activityRef.get() : null;

            if (activity != null && ApkOpenDialogManager.InstanceHolder.INSTANCE.isDialogShowing(activity)) {
                return;
            }

            if (activity != null && RewardSkipDialog.isShowing(activity)) {
                return;
            }

            // The time is stored only after the dialog checks, so a shake blocked by a dialog does
            // not start a new one-second window.
            lastShakeTime = currentTime;

            // For example, a registration at 10000 ms and a shake at 12500 ms give a responseTime
            // of 2500.
            responseTime = currentTime - registerTime;
            // 4-6 为旋转类型，7 及以上为加速度类型
            sensorType = shakeType < 7
                    ? "rotation_vector" : "accelerometer";
            samplingRate = 50;
            // dataAccuracy comes from the listener that matches sensorType. If that listener is
            // null, it falls back to 0.
            if ("rotation_vector".equals(sensorType) && rotationListener != null) {
                dataAccuracy = rotationListener.accuracy;
            } else if ("accelerometer".equals(sensorType) && accelerometerListener != null) {
                dataAccuracy = accelerometerListener.accuracy;
            } else {
                dataAccuracy = 0;
            }

            String shakeTypeName = getShakeTypeName(shakeType);
            String.format("🎯 Shake triggered: type=%s(%d), intensity=%.2f, threshold=%.2f",
                    shakeTypeName, shakeType, intensity, seconds);

            // 上报晃动触发事件
            if (adInfo != null && adInfo.trackBackData != null) {
                // For example, type 8 is tracked as "Y_SPEED", and 3 as "UNKNOWN".
                String shakeTypeStr = getShakeTypeStringForTracking(shakeType);
                String requestId = adInfo.trackBackData.requestId;
                Float actualValue = intensity;
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("event", "25abdb6a");
                    params.put("request_id", requestId);
                    params.put("track_id", adInfo.trackId);
                    params.put("shake_type", shakeTypeStr);
                    params.put("shake_intensity", (double) intensity);
                    params.put("sensor_type", sensorType);
                    params.put("threshold_value", (double) seconds);
                    params.put("detection_method", "single_sensor");
                    params.put("timestamp", System.currentTimeMillis());
                    if (actualValue != null) {
                        params.put("actual_value", actualValue.doubleValue());
                        // The ratio is left out when seconds is zero, so no infinite or NaN value
                        // is sent. For example, an intensity of 15 and seconds of 12 give 1.25.
                        if (Float.compare(seconds, 0.0F) != 0) {
                            params.put("threshold_ratio", (double) (actualValue / seconds));
                        }
                    }
                    tracker.reporter.recordEvent("25abdb6a", params);
                } catch (Exception e) {
                }
            }

            if (adInfo != null && adInfo.trackBackData != null) {
                String requestId = adInfo.trackBackData.requestId;
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("event", "d5926e99");
                    params.put("request_id", requestId);
                    params.put("track_id", adInfo.trackId);
                    params.put("animation_type", "shake_icon_bounce");
                    params.put("timestamp", System.currentTimeMillis());
                    // The key requestId_trackId stores the animation start time. The
                    // user-triggered event below removes that entry to compute animation_duration,
                    // so the entry does not carry over to later shakes.
                    String key = requestId + "_" + adInfo.trackId;
                    tracker.animationStartTimes.put(key, System.currentTimeMillis());
                    tracker.reporter.recordEvent("d5926e99", params);
                } catch (Exception e) {
                }
            }

            // 触发用户主动点击事件（单传感器策略）
            if (adInfo != null && adInfo.trackBackData != null) {
                String requestId = adInfo.trackBackData.requestId;
                try {
                    Map<String, Object> params = new HashMap<>();
                    params.put("event", "495fb09b");
                    params.put("request_id", requestId);
                    params.put("track_id", adInfo.trackId);
                    params.put("user_triggered", Boolean.TRUE);
                    params.put("timestamp", System.currentTimeMillis());
                    params.put("sensor_type", sensorType);
                    params.put("response_time", responseTime);
                    params.put("sampling_rate", samplingRate);
                    params.put("data_accuracy", dataAccuracy);
                    String key = requestId + "_" + adInfo.trackId;
                    // The start time is taken out of the map, not just read. If the animation
                    // event above threw before storing it, no duration is sent.
                    Long startTime = (Long) tracker.animationStartTimes.remove(key);
                    if (startTime != null) {
                        params.put("animation_duration", System.currentTimeMillis() - startTime);
                    }
                    params.put("animation_type", "shake_icon_bounce");
                    tracker.reporter.recordEvent("495fb09b", params);
                    Objects.toString(params.get("animation_duration"));
                } catch (Exception e) {
                }
            }

            // The callback runs after all tracking. Both sensors are then released, so another
            // shake needs a fresh call to register.
            if (callback != null) callback.onShakeTriggered(shakeType);
            unregisterRotationVector();
            unregisterAccelerometer();
        }
    };

    // 以逗号拼接名称列表
    private static String joinNames(List<String> names) {
        // For example, ["accelerometer","gyroscope"] gives "accelerometer,gyroscope", and an empty
        // list gives "".
        if (names.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(names.get(i));
        }
        return builder.toString();
    }

    /**
     * Maps the detector codes 4 to 9 to upper-case axis names for the tracking events. Any other
     * code gives "UNKNOWN".
     */
    private static String getShakeTypeStringForTracking(int shakeType) {
        switch (shakeType) {
            case 4:
                return "X_DEGREE";
            case 5:
                return "Y_DEGREE";
            case 6:
                return "Z_DEGREE";
            case 7:
                return "X_SPEED";
            case 8:
                return "Y_SPEED";
            case 9:
                return "Z_SPEED";
            default:
                return "UNKNOWN";
        }
    }

    /**
     * Mixed-case names for the same codes, used only in the formatted debug string.
     */
    private static String getShakeTypeName(int shakeType) {
        switch (shakeType) {
            case 4:
                return "X-Degree";
            case 5:
                return "Y-Degree";
            case 6:
                return "Z-Degree";
            case 7:
                return "X-Speed";
            case 8:
                return "Y-Speed";
            case 9:
                return "Z-Speed";
            default:
                return "Unknown";
        }
    }


    /**
     * Keeps the activity only as a weak reference and looks up the default gyroscope,
     * accelerometer and rotation vector sensors, any of which may be null. If there is no
     * SensorManager, or the lookup throws, the constructor calls callback.onSensorInitFailed, so
     * callback must be non-null on those paths, and tracks a "system" registration failure. The
     * final fields are assigned after the try, so every path sets them, null on failure, and later
     * register calls then fail with a tracked reason.
     */
    public ShakeController(Activity activity, ShakeListener callback, AdInfo adInfo) {
        this.callback = callback;
        this.adInfo = adInfo;
        this.tracker = EventTracker.getInstance();
        this.activityRef = new WeakReference<>(activity);
        SensorManager manager = null;
        Sensor gyroscope = null;
        Sensor accelerometer = null;
        Sensor rotationVector = null;
        try {
            manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            if (manager != null) {
                gyroscope = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
                accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                rotationVector = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
                if (adInfo != null && adInfo.trackBackData != null) {
                    List<String> available = new ArrayList<>();
                    if (accelerometer != null) available.add("accelerometer");
                    if (rotationVector != null) available.add("rotation_vector");
                    if (gyroscope != null) available.add("gyroscope");
                }
            } else {
                this.callback.onSensorInitFailed();
                if (adInfo != null && adInfo.trackBackData != null) {
                    tracker.trackShakeRegisterFailed(
                            adInfo.trackBackData.requestId,
                            adInfo.trackId,
                            "system",
                            "SensorManager is null"
                    );
                }
            }
        } catch (Exception e) {
            this.callback.onSensorInitFailed();
            if (adInfo != null && adInfo.trackBackData != null) {
                tracker.trackShakeRegisterFailed(
                        adInfo.trackBackData.requestId,
                        adInfo.trackId,
                        "system",
                        "Failed to initialize: " + e.getMessage()
                );
            }
        }
        this.sensorManager = manager;
        this.gyroscopeSensor = gyroscope;
        this.accelerometerSensor = accelerometer;
        this.rotationVectorSensor = rotationVector;
    }

    /**
     * Does nothing without a listener or a manager. The finally block clears the listener and the
     * flag even if the platform call throws, so the controller never stays marked as registered.
     */
    public void unregisterAccelerometer() {
        if (accelerometerListener == null || sensorManager == null) return;
        try {
            sensorManager.unregisterListener(accelerometerListener);
        } catch (Exception e) {
        } finally {
            accelerometerListener = null;
            accelerometerRegistered = false;
        }
    }

    /**
     * Same as unregisterAccelerometer, for the rotation vector listener and its flag.
     */
    public void unregisterRotationVector() {
        if (rotationListener == null || sensorManager == null) return;
        try {
            sensorManager.unregisterListener(rotationListener);
        } catch (Exception e) {
        } finally {
            rotationListener = null;
            rotationRegistered = false;
        }
    }

    /**
     * A missing manager or sensor is tracked with the specific reason and returns false. If the
     * same listener is already held, this returns true without registering again, even if the
     * earlier attempt failed; a different listener is unregistered first.
     */
    public boolean registerRotationVector(RotationDetector listener) {
        if (sensorManager == null || rotationVectorSensor == null) {
            // 追踪注册失败
            if (adInfo != null && adInfo.trackBackData != null) {
                String reason = sensorManager == null ? "SensorManager is null" : "Rotation vector sensor not available";
                tracker.trackShakeRegisterFailed(
                        adInfo.trackBackData.requestId,
                        adInfo.trackId,
                        "rotation_vector",
                        reason
                );
            }
            return false;
        }
        if (rotationListener != null) {
            if (rotationListener == listener)
                return true;
            else
                unregisterRotationVector();
        }
        // The listener is stored before the platform call, so unregisterRotationVector can clear
        // it even when registration fails. Events arrive at the SENSOR_DELAY_GAME rate.
        rotationListener = listener;
        try {
            rotationRegistered = sensorManager.registerListener(listener, rotationVectorSensor, SensorManager.SENSOR_DELAY_GAME);
            return rotationRegistered;
        } catch (Exception e) {
            rotationRegistered = false;
            if (adInfo != null && adInfo.trackBackData != null) {
                tracker.trackShakeRegisterFailed(
                        adInfo.trackBackData.requestId,
                        adInfo.trackId,
                        "rotation_vector",
                        "Failed to register: " + e.getMessage()
                );
            }
            return false;
        }
    }

    /**
     * Same flow as registerRotationVector, for the accelerometer: missing hardware is tracked and
     * returns false, the same listener returns true, and a different one replaces the old.
     */
    public boolean registerAccelerometer(AccelerometerListener listener) {
        if (sensorManager == null || accelerometerSensor == null) {
            if (adInfo != null && adInfo.trackBackData != null) {
                String reason = sensorManager == null ? "SensorManager is null" : "Accelerometer sensor not available";
                tracker.trackShakeRegisterFailed(
                        adInfo.trackBackData.requestId,
                        adInfo.trackId,
                        "accelerometer",
                        reason
                );
            }
            return false;
        }
        if (accelerometerListener != null) {
            if (accelerometerListener == listener)
                return true;
            else
                unregisterAccelerometer();
        }
        // The listener is stored before the platform call, so unregisterAccelerometer can release
        // it even if registration fails or throws.
        accelerometerListener = listener;
        try {
            accelerometerRegistered = sensorManager.registerListener(listener, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
            return accelerometerRegistered;
        } catch (Exception e) {
            accelerometerRegistered = false;
            if (adInfo != null && adInfo.trackBackData != null) {
                tracker.trackShakeRegisterFailed(
                        adInfo.trackBackData.requestId,
                        adInfo.trackId,
                        "accelerometer",
                        "Failed to register: " + e.getMessage()
                );
            }
            return false;
        }
    }
}
