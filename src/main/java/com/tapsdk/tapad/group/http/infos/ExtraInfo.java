/*
 * Collects device hardware details (CPU maximum frequency, screen size and density, camera count,
 * largest pixel array and zoom, sensor count, radio firmware version) plus a persisted install ID
 * and time, and exposes them as a tracking map or a JSON string. One lazily created instance is
 * built once. Its constructor first fills the hardware fields from a shared cache preferences
 * file, then reads screen metrics synchronously and reads or creates the install ID. It then hands
 * the slow probes to a background task that overwrites the fields and writes them back to the
 * cache. Readers that run before that task finishes see the previous run's cached values, or zeros
 * on a first run.
 */
package com.tapsdk.tapad.group.http.infos;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Size;

import com.tapsdk.tapad.group.config.DirichletSdkImpl;
import com.tapsdk.tapad.group.config.ThreadManager;
import com.tapsdk.tapad.AppContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 额外设备信息
 */
public class ExtraInfo {
    /**
     * The single instance, created on first call to newInstance.
     */
    private static volatile ExtraInfo extraInfo;
    /**
     * Same file name GeoInfo uses; each class prefixes its keys ("extraInfo_", "geoInfo_") so
     * their entries do not collide.
     */
    private static final String SP_NAME = "dirichlet_device_http_infos_cache";
    /*--------------- CPU 信息 ---------------*/
    long cpuFre;           //CPU 最大频率

    /*--------------- 屏幕信息 ---------------*/
    String screenResolution;  //屏幕分辨率，格式：1080x1920
    int screenDpi;            //屏幕 DPI

    /*--------------- 摄像头信息 ---------------*/
    int cameraCount;        //摄像头个数
    /**
     * Width times height of the largest sensor pixel array across all cameras, e.g. 4000 x 3000
     * gives 12,000,000.
     */
    long cameraMaxPixels;   //摄像头最大像素（单位：个像素，1兆像素 = 1000000）
    float cameraMaxZoom;    //摄像头最大数码变焦倍数

    /*--------------- 传感器信息 ---------------*/
    int sensorCount;        //传感器个数

    /*--------------- 运营商版本信息 ---------------*/
    String radioVersion;    //运营商/射频固件版本

    /*--------------- TapAD 安装信息 ---------------*/
    String tapadnInstallId;
    /**
     * Epoch milliseconds taken when the install ID was generated; 0 if the stored value is absent.
     */
    long tapadnInstallTime;

    private ExtraInfo() {
        screenResolution = "";
        radioVersion = "";
        tapadnInstallId = "";
        tapadnInstallTime = 0L;

        // 1. 先快速读取缓存
        loadFromCache();

        // 2. 同步快速获取（无耗时操作）
        initScreenInfo();

        // 3. SP 读取（保持同步）
        try {
            // Install data lives in its own "tapad_device_info" file under keys fInstallId and
            // fInstall, not in the cache file. If reading throws, only the ID is cleared, which
            // forces a new ID and time in the next step.
            tapadnInstallId = AppContextHolder.context
                    .getSharedPreferences("tapad_device_info", Context.MODE_PRIVATE)
                    .getString("fInstallId", "");
            tapadnInstallTime = AppContextHolder.context
                    .getSharedPreferences("tapad_device_info", Context.MODE_PRIVATE)
                    .getLong("fInstall", 0L);
        } catch (Exception e) {
            tapadnInstallId = "";
        }

        // 4. 生成安装 ID（若缺失）
        if (TextUtils.isEmpty(tapadnInstallId)) {
            // A fresh random UUID and the current time are saved with two separate apply() calls,
            // so later starts reuse the same ID. If saving throws, the generated values are still
            // used for this run.
            try {
                tapadnInstallId = UUID.randomUUID().toString();
                tapadnInstallTime = System.currentTimeMillis();
                AppContextHolder.context
                        .getSharedPreferences("tapad_device_info", Context.MODE_PRIVATE)
                        .edit()
                        .putString("fInstallId", tapadnInstallId)
                        .apply();
                AppContextHolder.context
                        .getSharedPreferences("tapad_device_info", Context.MODE_PRIVATE)
                        .edit()
                        .putLong("fInstall", tapadnInstallTime)
                        .apply();
            } catch (Exception ignored) {
            }
        }

        // 5. 异步获取后续值，完成后写入缓存文件
        //    CPU / 摄像头 / 传感器 / radioVersion 放到后台线程
        ThreadManager.asyncExecute(new Runnable() {
            @Override
            public void run() {
                // Each probe overwrites a cached value only on the paths where it succeeds, except
                // cpuFre, which becomes 0 when both frequency files fail. saveToCache runs last so
                // the cache holds this run's results.
                cpuFre = readCpuMaxFrequency();
                initCameraInfo();
                initSensorInfo();
                initRadioVersion();
                saveToCache();
            }
        });
    }

    /**
     * 初始化摄像头信息（API 21+）
     */
    private void initCameraInfo() {
        // Camera2 APIs exist only from API 21, so on older devices the camera fields keep their
        // cached values.
        if (Build.VERSION.SDK_INT < 21) return;
        try {
            CameraManager manager = (CameraManager) AppContextHolder.context
                    .getSystemService(Context.CAMERA_SERVICE);
            if (manager == null) return;

            String[] cameraIds = manager.getCameraIdList();
            // The count is stored before the loop, so it survives even if a later step throws.
            cameraCount = cameraIds.length;

            // Running maxima start at 0, so no cameras, or no reported sizes or zoom, records 0.
            long maxPixels = 0;
            float maxZoom = 0;

            for (String id : cameraIds) {
                // The per-camera try lets one inaccessible camera be skipped without discarding
                // results from the others.
                try {
                    CameraCharacteristics chars = manager.getCameraCharacteristics(id);

                    // 传感器像素阵列尺寸
                    Size snapSize = chars.get(CameraCharacteristics.SENSOR_INFO_PIXEL_ARRAY_SIZE);
                    if (snapSize != null) {
                        // Widening to long before multiplying keeps large sensor sizes from
                        // overflowing int arithmetic.
                        long pixels = (long) snapSize.getWidth() * snapSize.getHeight();
                        if (pixels > maxPixels) maxPixels = pixels;
                    }

                    // 最大数码变焦倍数
                    Float maxDigitalZoom = chars.get(
                            CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
                    if (maxDigitalZoom != null && maxDigitalZoom > maxZoom) {
                        maxZoom = maxDigitalZoom;
                    }
                } catch (CameraAccessException ignored) {
                }
            }

            // The maxima are assigned only after every camera has been visited; an exception
            // outside the inner try leaves the cached values in place.
            this.cameraMaxPixels = maxPixels;
            this.cameraMaxZoom = maxZoom;
        } catch (Exception ignored) {
        }
    }

    /**
     * 读取运营商/射频固件版本
     */
    private void initRadioVersion() {
        try {
            String version = Build.getRadioVersion();
            // A null or empty version leaves the previous value, either the cached one or "".
            if (version != null && !version.isEmpty()) {
                this.radioVersion = version;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 初始化屏幕分辨率和 DPI
     */
    private void initScreenInfo() {
        try {
            DisplayMetrics dm = AppContextHolder.context.getResources().getDisplayMetrics();
            // For example, a 1080-wide and 2340-tall display gives "1080x2340".
            this.screenResolution = dm.widthPixels + "x" + dm.heightPixels;
            this.screenDpi = dm.densityDpi;
        } catch (Exception ignored) {
        }
    }

    private void initSensorInfo() {
        try {
            SensorManager sensorManager = (SensorManager) AppContextHolder.context
                    .getSystemService(Context.SENSOR_SERVICE);
            if (sensorManager == null) return;
            List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ALL);
            // TYPE_ALL lists every sensor the manager reports, so this is the total across all
            // sensor types.
            this.sensorCount = sensors != null ? sensors.size() : 0;
        } catch (Exception ignored) {
        }
    }

    /**
     * 从缓存 SP 文件读取持久化字段（不含 tapadnInstallId / tapadnInstallTime）
     */
    private void loadFromCache() {
        // A first run finds no entries, so the defaults of 0, 0f and "" apply. The install fields
        // are deliberately not read from this file.
        try {
            SharedPreferences sp = AppContextHolder.context
                    .getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            this.cpuFre = sp.getLong("extraInfo_cpuFre", 0L);
            this.cameraCount = sp.getInt("extraInfo_cameraCount", 0);
            this.cameraMaxPixels = sp.getLong("extraInfo_cameraMaxPixels", 0L);
            this.cameraMaxZoom = sp.getFloat("extraInfo_cameraMaxZoom", 0f);
            this.sensorCount = sp.getInt("extraInfo_sensorCount", 0);
            this.radioVersion = sp.getString("extraInfo_radioVersion", "");
        } catch (Exception ignored) {
        }
    }

    /**
     * The method is synchronized, so only one thread runs the constructor. That constructor does
     * SharedPreferences reads on the calling thread.
     */
    public static synchronized ExtraInfo newInstance() {
        if (extraInfo == null) {
            synchronized (DeviceInfo.class) {
                if (extraInfo == null) {
                    extraInfo = new ExtraInfo();
                }
            }
        }
        return extraInfo;
    }

    /**
     * 读取 CPU 最大频率
     */
    private static long readCpuMaxFrequency() {
        // Only cpu0 is read, and cpufreq reports the value in kHz. The scaling file is the
        // fallback whenever this one is missing, unreadable or yields 0.
        String path = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        long freq = readFrequencyFromFile(path);
        if (freq > 0) {
            return freq;
        }

        // 备选方案：尝试 scaling_max_freq
        path = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq";
        return readFrequencyFromFile(path);
    }

    /**
     * 从文件读取频率值
     */
    private static long readFrequencyFromFile(String filePath) {
        // Parses only the trimmed first line, e.g. "2841600\n" gives 2841600. A missing file, an
        // empty line, non-numeric text or any read error returns 0.
        try {
            File file = new File(filePath);
            if (!file.exists()) {
                return 0L;
            }

            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line = reader.readLine();
            reader.close();
            if (line != null && !line.trim().isEmpty()) {
                return Long.parseLong(line.trim());
            }
        } catch (Exception ignored) {
            // 忽略异常，返回0
        }

        return 0L;
    }

    /**
     * 将持久化字段写入缓存 SP 文件
     */
    private void saveToCache() {
        // Only the hardware fields are written; the install ID and time already persist in their
        // own file.
        try {
            SharedPreferences sp
                    = AppContextHolder.context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("extraInfo_cpuFre", cpuFre);
            editor.putInt("extraInfo_cameraCount", cameraCount);
            editor.putLong("extraInfo_cameraMaxPixels", cameraMaxPixels);
            editor.putFloat("extraInfo_cameraMaxZoom", cameraMaxZoom);
            editor.putInt("extraInfo_sensorCount", sensorCount);
            editor.putString("extraInfo_radioVersion", radioVersion);
            // tapadnInstallId / tapadnInstallTime 不写入缓存
            editor.apply();
        } catch (Exception ignored) {
        }
    }

    public String getTapadnInstallId() {
        return tapadnInstallId;
    }

    public long getTapadnInstallTime() {
        return tapadnInstallTime;
    }

    /**
     * Copies the current field values as boxed long, int and float. These may still be cached
     * values if the background probes have not finished.
     */
    public void recordTrackingInitMap(Map<String, Object> data) {
        data.put("cpu_fre", cpuFre);
        data.put("screen_resolution", screenResolution);
        data.put("screen_dpi", screenDpi);
        data.put("camera_count", cameraCount);
        data.put("camera_max_pixels", cameraMaxPixels);
        data.put("camera_max_zoom", cameraMaxZoom);
        data.put("sensor_count", sensorCount);
        data.put("radio_version", radioVersion);
    }

    /**
     * Embeds the SDK's media global settings and replaces null strings with "". The install time
     * is not included. Returns "" if any put throws JSONException.
     */
    public String toJsonString() {
        try {
            JSONObject object = new JSONObject();
            object.put("media_global_settings",
                    DirichletSdkImpl.getInstance().getMediaGlobalSettingsJson());

            /*--------------- CPU 信息 ---------------*/
            object.put("cpuFre", cpuFre);

            /*--------------- 屏幕信息 ---------------*/
            object.put("screenResolution", screenResolution != null ? screenResolution : "");
            object.put("screenDpi", screenDpi);

            /*--------------- 摄像头信息 ---------------*/
            object.put("cameraCount", cameraCount);
            object.put("cameraMaxPixels", cameraMaxPixels);
            object.put("cameraMaxZoom", cameraMaxZoom);

            /*--------------- 传感器信息 ---------------*/
            object.put("sensorCount", sensorCount);

            /*--------------- 运营商版本信息 ---------------*/
            object.put("radioVersion", radioVersion != null ? radioVersion : "");

            /*--------------- TapAD 安装信息 ---------------*/
            object.put("installId", tapadnInstallId != null ? tapadnInstallId : "");

            return object.toString();
        } catch (JSONException e) {
            return "";
        }
    }
}
