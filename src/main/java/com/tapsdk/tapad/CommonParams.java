/*
 * Gathers device, app, network, sensor, battery and environment facts into maps and turns them
 * into a grouped JSON string. getStaticDeviceInfo builds the facts that are not re-read per call.
 * getBaseInfo and getRuntimeInfo build it once per instance, behind a double-checked lock, into
 * deviceInfoCache, then add live values on top. collectDeviceInfoJson is gated by a remote switch.
 * It combines getRuntimeInfo, getBatteryInfo, a runtime group, hashed identifiers and
 * installed-app lists into one JSON document, gzipped and Base64-encoded when large. The volatile
 * caches, rootCache and drmId are shared by these paths. Inside getStaticDeviceInfo, the root
 * check must run before security scoring, because the scoring reads rootCache.
 */
package com.tapsdk.tapad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaDrm;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every collector works from the single context field. The map- and list-returning entry points
 * return empty results when it is null, and collectDeviceInfoJson returns "{}" once its switch
 * allows collection.
 */
public final class CommonParams {

    public final Context context;
    /**
     * Scheme identifier handed to the MediaDrm constructor in getDrmDeviceId, built from its most-
     * and least-significant 64-bit halves.
     */
    public static final UUID DRM_UUID = new UUID(-1301668207276963122L, -6645017420763422227L);

    // ── Device info collection ──
    // When device_info_collection_switch=0 (default), returns "" immediately.
    // Otherwise performs full device info collection with caches.

    public volatile HashMap deviceInfoCache = null;
    /**
     * Tri-state: null until the root checks in getStaticDeviceInfo first run, then fixed to true
     * or false for the life of this instance. The mgsk_score step reads it later in the same
     * method.
     */
    public volatile Boolean rootCache = null;
    /**
     * Only set by getDrmId when a non-empty id is obtained, so an empty or failed lookup is
     * attempted again on the next call.
     */
    public volatile String drmId = null;
    /**
     * Guards the one-time construction of deviceInfoCache, so concurrent first callers of
     * getBaseInfo and getRuntimeInfo build it only once.
     */
    public final Object deviceInfoLock = new Object();
    /**
     * Guards the slow MediaDrm lookup in getDrmId, so concurrent callers do not each open a
     * MediaDrm session.
     */
    public final Object drmIdLock = new Object();

    // ── 静态信息缓存（详细/细粒度检测项，运行期间常驻）──
    // 收集策略：首次调用 getStaticDeviceInfo 时若缓存为 null 则立即采集并缓存，后续直接使用缓存
    public volatile HashMap sensorInfoCache = null;    // 硬件传感器
    public volatile HashMap securityInfoCache = null;  // 安全检测（emu_bits/vgd_score/sbsf_score/mgsk_score/is_hook_detected/is_sandbox）
    public volatile HashMap cpuInfoCache = null;       // CPU 详细信息（cpu_freq/cpu_hardware/cpu_features）

    /**
     * Keeps the application context rather than the caller's context, so a long-lived instance
     * does not hold on to an Activity. A null argument stays null and turns the collectors into
     * no-ops.
     */
    public CommonParams(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Returns the MD5 digest of the UTF-8 bytes as 32 uppercase hex characters, or "" for null
     * input or a missing algorithm. For example, byte 10 becomes "0A" and byte -1 becomes "FF".
     */
    public static String md5(String input) {
        if (input == null) return "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
            digest.update(bytes, 0, bytes.length);
            byte[] md = digest.digest();
            StringBuilder sb = new StringBuilder(md.length * 2);
            for (byte b : md) {
                // Masking with 0xFF turns a signed byte such as -1 into 255. Without it,
                // toHexString would print "ffffffff". Values up to 0xF get a leading zero so every
                // byte takes exactly two characters.
                int i = b & 0xFF;
                if (i <= 0xF) sb.append('0');
                sb.append(Integer.toHexString(i));
            }
            return sb.toString().toUpperCase();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    // 1. 基本信息
    // 包含: 设备型号/品牌/制造商(device_model/device_brand/device_manufacturer),
    //       操作系统类型/版本(os_type/os_version/sdk_version/sdk_version_code),
    //       应用版本及包名(app_version/app_package), 当前进程名(current_process_name),
    //       adn_did, 进程ID(process_id), 沙箱标志(is_sandbox),
    //       网络类型(network_type), 广告媒体ID(media_id), 渠道信息(aggregation_channel/game_channel)
    // 静态缓存(deviceInfoCache) + 动态补充: adn_did, network_type, media_id, *_channel

    public final HashMap getBaseInfo() {
        // Builds a fresh map on every call, holding a fixed subset of the cached static facts plus
        // live values. Callers may modify it without touching the cache.
        HashMap map = new HashMap();
        if (context == null) return map;

        // Double-checked lazy build. The volatile field makes the finished map visible to other
        // threads, and the re-check inside the lock stops a second thread from rebuilding it after
        // waiting.
        if (deviceInfoCache == null) {
            synchronized (deviceInfoLock) {
                if (deviceInfoCache == null) deviceInfoCache = getStaticDeviceInfo();
            }
        }

        // copyIfPresent leaves a key out entirely when the cache lacks it, rather than writing
        // null. For example, is_sandbox only appears when security scoring produced it.
        copyIfPresent("device_model",         map, deviceInfoCache);
        copyIfPresent("device_brand",         map, deviceInfoCache);
        copyIfPresent("device_manufacturer",  map, deviceInfoCache);
        copyIfPresent("os_type",              map, deviceInfoCache);
        copyIfPresent("os_version",           map, deviceInfoCache);
        copyIfPresent("sdk_version",          map, deviceInfoCache);
        copyIfPresent("sdk_version_code",     map, deviceInfoCache);
        copyIfPresent("app_version",          map, deviceInfoCache);
        copyIfPresent("app_package",          map, deviceInfoCache);
        copyIfPresent("current_process_name", map, deviceInfoCache);

        // adn_did
        if (context != null) {
            // The key is only written when the store returns a non-empty id. Any exception from
            // the store is swallowed so the rest of the base info is still returned.
            map.remove("adn_did");
            try {
                String adid = AdnDidStore.getInstance(context).getAdnDid();
                if (!TextUtils.isEmpty(adid)) map.put("adn_did", adid);
            } catch (Throwable ignored) {}
        }

        copyIfPresent("process_id", map, deviceInfoCache);
        copyIfPresent("is_sandbox", map, deviceInfoCache);

        // network_type
        map.put("network_type", getNetworkType());

        // 媒体与渠道配置
        TapAdConfig conf = TapAdManager.get().tapAdConfig;
        // media_id is written whenever a config exists, even if its value is null. The two channel
        // keys are added only when non-empty.
        if (conf != null) {
            map.put("media_id", conf.mMediaId);
            if (!TextUtils.isEmpty(conf.aggregationChannel)) {
                map.put("aggregation_channel", conf.aggregationChannel);
            }
            if (!TextUtils.isEmpty(conf.gameChannel)) {
                map.put("game_channel", conf.gameChannel);
            }
        }
        return map;
    }

    // 2. 运行信息
    // 包含: 设备静态信息(同上), adn_did, oaid, DRM设备ID(drm_id),
    //       屏幕尺寸/像素密度/DPI(screen_width/screen_height/screen_density/screen_dpi),
    //       语言(language), 时区(timezone), 本机IP(local_ip), RAM可用(ram_available),
    //       存储可用/外部存储可用(storage_available/storage_external_available),
    //       电池摘要(battery_level/battery_charging/battery_status), 开机运行毫秒数(uptime),
    //       网络类型(network_type), 运营商(carrier), ADB调试开启状态(adb_enabled),
    //       USB连接状态(usb_connected), 屏幕亮度(brightness), 光照强度(light_intensity),
    //       仰角/横滚角/航向角(device_pitch/device_roll/device_yaw),
    //       媒体与渠道信息(media_id/aggregation_channel/game_channel), 采集耗时(device_info_collection_time)

    @SuppressWarnings("MissingPermission")
    public final HashMap getRuntimeInfo() {
        // Starts from a copy of every cached static fact and overlays values that change between
        // calls. It ends by recording how long the whole collection took.
        long startTime = System.currentTimeMillis();
        HashMap map = new HashMap();
        if (context == null) return map;

        // 静态设备信息：复用缓存
        if (deviceInfoCache == null) {
            synchronized (deviceInfoLock) {
                if (deviceInfoCache == null) deviceInfoCache = getStaticDeviceInfo();
            }
        }
        // Copies into the fresh map, so the puts below never modify the shared cache.
        map.putAll(deviceInfoCache);

        // adn_did
        if (context != null) {
            // Removing first guarantees adn_did reflects only the current lookup. It is present
            // only when the store returns a non-empty id, whatever the copied map held.
            map.remove("adn_did");
            try {
                String adid = AdnDidStore.getInstance(context).getAdnDid();
                if (!TextUtils.isEmpty(adid)) map.put("adn_did", adid);
            } catch (Throwable ignored) {}
        }

        // OAID
        map.remove("oaid");
        try {
            String oaid = DeviceIdentifiers.Holder.INSTANCE.getOaid();
            if (!TextUtils.isEmpty(oaid)) {
                map.put("oaid", oaid);
            }
        } catch (Throwable ignored) {}

        // DRM device ID
        map.remove("drm_id");
        // getDrmId reuses a cached id after its first success, so only the first call pays for the
        // MediaDrm lookup.
        try {
            String drm_id = getDrmId();
            if (!TextUtils.isEmpty(drm_id)) map.put("drm_id", drm_id);
        } catch (Throwable ignored) {}

        // 屏幕分辨率
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixel sizes follow the current orientation of the display metrics, and density is the
        // scale factor where densityDpi is the integer dots-per-inch bucket.
        if (metrics != null) {
            map.put("screen_width", metrics.widthPixels);
            map.put("screen_height", metrics.heightPixels);
            map.put("screen_density", metrics.density);
            map.put("screen_dpi", metrics.densityDpi);
        }

        // 语言
        Locale locale = Locale.getDefault();
        map.put("language", locale != null ? locale.toString() : "");

        // 时区
        TimeZone tz = TimeZone.getDefault();
        map.put("timezone", tz != null ? tz.getID() : "");

        // 本机 IP 地址（IPv4）
        String localIp = "";
        // Takes the first non-loopback IPv4 address, walking interfaces and their addresses in
        // enumeration order. The inner break ends the address loop, and the emptiness check ends
        // the interface loop. It stays "" when none exists or enumeration throws.
        try {
            Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
            if (ifaces != null) {
                while (ifaces.hasMoreElements()) {
                    NetworkInterface iface = ifaces.nextElement();
                    Enumeration<InetAddress> addrs = iface.getInetAddresses();
                    while (addrs.hasMoreElements()) {
                        InetAddress addr = addrs.nextElement();
                        if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                            localIp = addr.getHostAddress();
                            break;
                        }
                    }
                    if (!localIp.isEmpty()) break;
                }
            }
        } catch (Throwable ignored) {}
        map.put("local_ip", localIp);

        // 可用内存（当前空闲 RAM）
        long availRam = -1;
        // -1 marks "unknown" when the service is missing or the call fails; availMem is in bytes.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memInfo);
                availRam = memInfo.availMem;
            }
        } catch (Throwable ignored) {}
        map.put("ram_available", availRam);

        // 内部存储可用空间（字节）
        long storAvail = -1;
        try {
            File dataDir = Environment.getDataDirectory();
            StatFs sf = new StatFs(dataDir.getPath());
            // Available bytes are block size times free blocks. Below API 18 the int results are
            // widened before multiplying. For example, 4096 × 1,000,000 = 4,096,000,000 would
            // overflow an int, whose maximum is 2,147,483,647.
            if (isSdkAtLeast(18)) {
                storAvail = sf.getBlockSizeLong() * sf.getAvailableBlocksLong();
            } else {
                storAvail = (long) sf.getBlockSize() * sf.getAvailableBlocks();
            }
        } catch (Throwable ignored) {}
        map.put("storage_available", storAvail);

        // 外部存储可用空间（字节）
        long extAvail = -1;
        try {
            // External space is measured only when the state string is exactly "mounted". A
            // read-only mount or an absent volume reports -1.
            boolean extMounted = "mounted".equals(Environment.getExternalStorageState());
            if (extMounted) {
                File extDir = Environment.getExternalStorageDirectory();
                StatFs sf = new StatFs(extDir.getPath());
                if (isSdkAtLeast(18)) {
                    extAvail = sf.getBlockSizeLong() * sf.getAvailableBlocksLong();
                } else {
                    extAvail = (long) sf.getBlockSize() * sf.getAvailableBlocks();
                }
            }
        } catch (Throwable ignored) {}
        map.put("storage_external_available", extAvail);

        // 电池信息
        HashMap bi = getBatteryInfo();
        // getBatteryInfo returns an empty map below API 21, and then the three battery keys are
        // left out. Otherwise each value is type-checked and falls back to -1 or false.
        if (!bi.isEmpty()) {
            Object levelObj = bi.get("batteryLevel");
            Object chargingObj = bi.get("charging");
            Object statusObj = bi.get("status");
            int batteryLevel = (levelObj instanceof Number) ? ((Number) levelObj).intValue() : -1;
            boolean isCharging = (chargingObj instanceof Boolean) ? (Boolean) chargingObj : false;
            int batteryStatus = (statusObj instanceof Number) ? ((Number) statusObj).intValue() : -1;
            map.put("battery_level", batteryLevel);
            map.put("battery_charging", isCharging);
            map.put("battery_status", batteryStatus);
        }

        // 开机运行毫秒数
        map.put("uptime", android.os.SystemClock.elapsedRealtime());

        // 网络类型（和 base_info 中的 network_type 保持一致）
        map.put("network_type", getNetworkType());

        // 运营商名称
        String carrierName = null;
        // An empty operator name is turned into null, so carrier is always present but may be
        // null. toJsonObject later writes that as JSON null.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                carrierName = tm.getNetworkOperatorName();
                if (carrierName != null && carrierName.length() == 0) carrierName = null;
            }
        } catch (SecurityException ignored) {
        } catch (Throwable ignored) {}
        map.put("carrier", carrierName);

        // ADB调试开启状态
        boolean adbEnabled = false;
        if (context != null) {
            try {
                // The global ADB setting defaults to 0 when absent, so only an explicit 1 counts
                // as enabled.
                adbEnabled = android.provider.Settings.Global.getInt(
                    context.getContentResolver(),
                    android.provider.Settings.Global.ADB_ENABLED, 0) == 1;
            } catch (Throwable ignored) {}
        }
        map.put("adb_enabled", adbEnabled);

        // USB连接状态（通过 BatteryManager 粘性广播判断，无需额外权限）
        boolean usbConnected = false;
        if (context != null) {
            try {
                android.content.IntentFilter bf =
                    new android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED);
                // Registering a null receiver registers nothing and just returns the last sticky
                // battery broadcast. Only a USB plug counts; AC or wireless charging leaves
                // usb_connected false.
                android.content.Intent bi2 = context.registerReceiver(null, bf);
                if (bi2 != null) {
                    int plugged = bi2.getIntExtra(android.os.BatteryManager.EXTRA_PLUGGED, 0);
                    usbConnected = (plugged == android.os.BatteryManager.BATTERY_PLUGGED_USB);
                }
            } catch (Throwable ignored) {}
        }
        map.put("usb_connected", usbConnected);

        // 屏幕亮度（读取失败时为 -1）
        int screenBright = -1;
        if (context != null) {
            try {
                // This is the raw system brightness setting, whose scale is device-defined, not a
                // percentage.
                screenBright = android.provider.Settings.System.getInt(
                    context.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS, -1);
            } catch (Throwable ignored) {}
        }
        map.put("brightness", screenBright);

        // 光照强度与设备姿态（最多等待 100ms 的传感器回调）
        if (context != null) {
            try {
                SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                if (sm != null) {
                    Sensor lightSensor = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
                    Sensor accSensorCheck  = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                    // The magnetometer is registered when present, but on its own it does not
                    // start sampling. Light or accelerometer must exist.
                    Sensor magSensorCheck  = sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
                    // 有光照或加速度传感器时才开线程采样
                    if (lightSensor != null || accSensorCheck != null) {
                        // 用 HandlerThread 承载传感器回调，等待结束后 quitSafely()
                        final java.util.concurrent.CountDownLatch sensorLatch =
                            new java.util.concurrent.CountDownLatch(1);
                        // Readings are written on the sampling thread and read here after the
                        // wait, so atomic references carry them across threads. null means no
                        // event arrived yet.
                        final java.util.concurrent.atomic.AtomicReference<Float> lightResult =
                            new java.util.concurrent.atomic.AtomicReference<>(null);
                        final java.util.concurrent.atomic.AtomicReference<float[]> accResult =
                            new java.util.concurrent.atomic.AtomicReference<>(null);
                        final java.util.concurrent.atomic.AtomicReference<float[]> magResult =
                            new java.util.concurrent.atomic.AtomicReference<>(null);

                        // Callbacks go to a dedicated looper thread, because the calling thread
                        // blocks in await below and may have no looper of its own.
                        android.os.HandlerThread handlerThread =
                            new android.os.HandlerThread("sensor-sample");
                        handlerThread.start();
                        android.os.Handler handler =
                            new android.os.Handler(handlerThread.getLooper());

                        final Sensor fL = lightSensor, fAcc = accSensorCheck, fMag = magSensorCheck;
                        SensorEventListener multiListener = new SensorEventListener() {
                            @Override
                            public void onSensorChanged(SensorEvent event) {
                                // The values are cloned because the framework may reuse a
                                // SensorEvent and its array after the callback returns.
                                int t = event.sensor.getType();
                                if (t == Sensor.TYPE_LIGHT) {
                                    lightResult.set(event.values[0]);
                                } else if (t == Sensor.TYPE_ACCELEROMETER) {
                                    accResult.set(event.values.clone());
                                } else if (t == Sensor.TYPE_MAGNETIC_FIELD) {
                                    magResult.set(event.values.clone());
                                }
                                // 已注册的传感器都拿到数据后释放门栓
                                boolean needLight = fL != null && lightResult.get() == null;
                                boolean needAcc   = fAcc  != null && accResult.get()  == null;
                                boolean needMag   = fMag  != null && magResult.get()  == null;
                                if (!needLight && !needAcc && !needMag) sensorLatch.countDown();
                            }
                            @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {}
                        };

                        // 注册所有可用的常用传感器
                        if (lightSensor != null)
                            sm.registerListener(multiListener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
                        if (accSensorCheck != null)
                            sm.registerListener(multiListener, accSensorCheck, SensorManager.SENSOR_DELAY_NORMAL, handler);
                        if (magSensorCheck != null)
                            sm.registerListener(multiListener, magSensorCheck, SensorManager.SENSOR_DELAY_NORMAL, handler);

                        // The wait is at most 100 ms. On timeout, whatever arrived is used and
                        // sensors that never reported simply leave their keys out.
                        try { sensorLatch.await(100, java.util.concurrent.TimeUnit.MILLISECONDS); }
                        catch (InterruptedException ignored) {}
                        // Listeners are unregistered before the looper stops, so no callback is
                        // queued to a thread that is shutting down.
                        sm.unregisterListener(multiListener);
                        handlerThread.quitSafely();

                        // 即使最终没有采到全部传感器事件，也清理资源后继续执行逻辑
                        Float luxVal = lightResult.get();
                        // The lux value is widened to double before it is stored.
                        if (luxVal != null) map.put("light_intensity", (double) luxVal);

                        // 设备姿态：仰角/横滚角/航向角
                        float[] accVal = accResult.get(), magVal = magResult.get();
                        // Orientation needs accelerometer data. The magnetometer reading may be
                        // null, in which case putOrientation falls back to pitch and roll only.
                        if (accVal != null) {
                            putOrientation(map, accVal, magVal);
                        }
                    }
                }
            } catch (Throwable t) {
                // Any failure in sampling leaves light_intensity and the orientation keys absent,
                // while the rest of the map is still returned.
                t.getMessage();
            }
        }

        // media_id / aggregation_channel / game_channel
        TapAdConfig config = TapAdManager.get().tapAdConfig;
        // Same media and channel rule as getBaseInfo: media_id whenever a config exists, channels
        // only when non-empty.
        if (config != null) {
            map.put("media_id", config.mMediaId);
            if (!TextUtils.isEmpty(config.aggregationChannel)) {
                map.put("aggregation_channel", config.aggregationChannel);
            }
            if (!TextUtils.isEmpty(config.gameChannel)) {
                map.put("game_channel", config.gameChannel);
            }
        }

        // The duration in milliseconds covers the whole method. That includes the sensor wait of
        // up to 100 ms and, on the first call, building the static cache.
        map.put("device_info_collection_time", System.currentTimeMillis() - startTime);
        return map;
    }

    // 静态设备信息（结果由 deviceInfoCache 缓存）
    public final HashMap getStaticDeviceInfo() {
        // Produces the facts that are not re-read per call. It reads context without a null check,
        // so callers guard it. The sensor, security and CPU sub-caches and rootCache are filled
        // once per instance, so calling it again only re-reads the cheap fields.
        long startTime = System.currentTimeMillis();
        HashMap map = new HashMap();

        long t = System.currentTimeMillis(); {
            // 设备物理信息
            map.put("device_model",        Build.MODEL != null ? Build.MODEL : "Unknown");
            map.put("device_brand",        Build.BRAND);
            map.put("device_manufacturer", Build.MANUFACTURER);
        }
        t = System.currentTimeMillis(); {
            // 操作系统信息
            map.put("os_type",      1);
            String osVersion = android.os.Build.VERSION.RELEASE;
            map.put("os_version",   osVersion != null ? osVersion : "Android");
        }
        t = System.currentTimeMillis(); {
            // 系统 API 级别
            map.put("sdk_int",      android.os.Build.VERSION.SDK_INT);

        }

        map.put("app_package", context.getPackageName());

        // App version name
        String appVersionName = null;
        // versionName can be null, and then app_version is present with a null value.
        try {
            PackageManager pm = context.getPackageManager();
            if (pm != null) {
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) appVersionName = pi.versionName;
            }
        } catch (Throwable ignored) {}
        map.put("app_version", appVersionName);

        map.put("sdk_version", "5.1.2.4");
        map.put("sdk_version_code", 50102004);

        map.put("current_process_name", DeviceInfoUtils.getProcessName(context));

        t = System.currentTimeMillis(); {
            // CPU 架构信息
            String cpuArch = System.getProperty("os.arch");
            String cpuAbi  = null;
            try {
                // The first entry of SUPPORTED_ABIS is the preferred ABI. The deprecated CPU_ABI
                // is used only when the array is missing, empty or throws.
                String[] abis = Build.SUPPORTED_ABIS;
                if (abis != null && abis.length > 0) {
                    cpuAbi = abis[0];
                }
            } catch (Throwable ignored) {}
            if (cpuAbi == null) {
                //noinspection deprecation
                cpuAbi = Build.CPU_ABI;
            }
            map.put("cpu_arch",  cpuArch != null ? cpuArch : "");
            map.put("cpu_abi",   cpuAbi  != null ? cpuAbi  : "");
            map.put("cpu_cores", Runtime.getRuntime().availableProcessors());
        }
        t = System.currentTimeMillis(); {
            // 内存信息
            long ramTotal = -1;
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
                    am.getMemoryInfo(memInfo);
                    // totalMem is only read on API 16 and up; lower levels keep -1.
                    if (isSdkAtLeast(16)) ramTotal = memInfo.totalMem;
                }
            } catch (Throwable ignored) {}
            map.put("ram_total", ramTotal);
            map.put("app_memory_max", Runtime.getRuntime().maxMemory());
        }
        t = System.currentTimeMillis(); {
            // 存储容量信息
            long storTotal = -1;
            try {
                File dataDir = Environment.getDataDirectory();
                StatFs sf = new StatFs(dataDir.getPath());
                if (isSdkAtLeast(18)) {
                    // Totals use block count instead of free blocks, with the same API 18 split
                    // and widening as the available-space figures.
                    storTotal = sf.getBlockSizeLong() * sf.getBlockCountLong();
                } else {
                    storTotal = (long) sf.getBlockSize() * (long) sf.getBlockCount();
                }
            } catch (Throwable ignored) {}
            map.put("storage_total", storTotal);

            long extTotal = -1;
            try {
                boolean extMounted = "mounted".equals(Environment.getExternalStorageState());
                if (extMounted) {
                    File extDir = Environment.getExternalStorageDirectory();
                    StatFs sf = new StatFs(extDir.getPath());
                    if (isSdkAtLeast(18)) {
                        extTotal = sf.getBlockSizeLong() * sf.getBlockCountLong();
                    } else {
                        extTotal = (long) sf.getBlockSize() * (long) sf.getBlockCount();
                    }
                }
            } catch (Throwable ignored) {}
            map.put("storage_external_total", extTotal);
        }
        t = System.currentTimeMillis(); {
            // 系统构建指纹信息
            map.put("build_fingerprint", Build.FINGERPRINT);
            map.put("build_tags",        Build.TAGS);

            // git 提交号（空时不输出）
            try {
                String gitSha = "e7423fbac";
                // git_commit is only written when the constant is non-empty.
                if (!TextUtils.isEmpty(gitSha)) map.put("git_commit", gitSha);
            } catch (Throwable ignored) {}
        }
        t = System.currentTimeMillis(); {
            // 模拟器检测
            boolean isEmu = false;
            // A true result needs any one of the listed build-property substrings. An exception,
            // such as a null property, leaves is_emulator false.
            try {
                String fp = Build.FINGERPRINT;
                isEmu = fp.startsWith("generic") || fp.contains("vbox") ||
                        Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") ||
                        Build.MODEL.contains("Android SDK built for") ||
                        Build.MANUFACTURER.contains("Genymotion") ||
                        (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")) ||
                        Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu") ||
                        Build.PRODUCT.contains("sdk") || Build.PRODUCT.contains("emulator");
            } catch (Throwable ignored) {}
            map.put("is_emulator", isEmu);

        }
        t = System.currentTimeMillis(); {
            // Root detection (cached)
            if (rootCache == null) {
                boolean detectedRoot = false;
                try {
                    String tags = android.os.Build.TAGS;
                    if (tags != null && tags.contains("test-keys")) detectedRoot = true;

                    if (!detectedRoot) {
                        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
                        for (String p : paths) {
                            try { if (new File(p).exists()) { detectedRoot = true; break; } } catch (Throwable ignored) {}
                        }
                    }

                    if (!detectedRoot && context != null) {
                        try {
                            context.getPackageManager().getPackageInfo("com.topjohnwu.magisk", 0);
                            detectedRoot = true;
                        } catch (PackageManager.NameNotFoundException ignored) {}
                    }
                } catch (Throwable ignored) {}
                // The result is cached even when false, so these file and package checks run at
                // most once per instance.
                rootCache = detectedRoot;
            }
            map.put("is_rooted", rootCache);
        }
        t = System.currentTimeMillis(); {
            // 是否处于调试模式：检测 android:debuggable
            boolean isDebug = false;
            try {
                if (context != null) {
                    android.content.pm.ApplicationInfo ai = context.getApplicationInfo();
                    // FLAG_DEBUGGABLE mirrors the host application's own debuggable manifest
                    // attribute, not the device.
                    if (ai != null && (ai.flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                        isDebug = true;
                    }
                }
            } catch (Throwable ignored) {}
            map.put("is_debug", isDebug);
        }


        // Boot time is wall-clock now minus time since boot. With now at 10,000,000 ms and elapsed
        // at 3,600,000 ms it gives 6,400,000, and it moves if the user changes the clock.
        long bootTimestamp = System.currentTimeMillis() - android.os.SystemClock.elapsedRealtime();
        map.put("boot_time", bootTimestamp);
        t = System.currentTimeMillis(); {
            // 硬件传感器详细信息（静态缓存，仅采集一次）
            if (sensorInfoCache == null) {
                HashMap sensorInfoMap = new HashMap();
                try {
                    SensorManager sm = context != null
                        ? (SensorManager) context.getSystemService(Context.SENSOR_SERVICE) : null;
                    if (sm != null) {
                        List<Sensor> allSensors = sm.getSensorList(Sensor.TYPE_ALL);
                        sensorInfoMap.put("sensor_count",         allSensors != null ? allSensors.size() : 0);
                        sensorInfoMap.put("has_accelerometer",    sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null);
                        sensorInfoMap.put("has_gyroscope",        sm.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null);
                        sensorInfoMap.put("has_light",            sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null);
                        sensorInfoMap.put("has_magnetic",         sm.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null);
                        try {
                            sensorInfoMap.put("has_gps", context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS));
                        } catch (Throwable ignored2) { sensorInfoMap.put("has_gps", false); }
                        boolean hasBio = false;
                        if (context != null) {
                            try {
                                PackageManager pm2 = context.getPackageManager();
                                // Any one of the fingerprint, face or iris system features counts
                                // as biometric hardware.
                                hasBio = pm2.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)
                                    || pm2.hasSystemFeature("android.hardware.biometrics.face")
                                    || pm2.hasSystemFeature("android.hardware.biometrics.iris");
                            } catch (Throwable ignored) {}
                        }
                        sensorInfoMap.put("has_biometric", hasBio);
                    }
                } catch (Throwable t3) {
                    t3.getMessage();
                }
                sensorInfoCache = sensorInfoMap;
            }
            map.putAll(sensorInfoCache);
        }
        t = System.currentTimeMillis(); {
            // 安全检测详细字段（静态缓存，仅采集一次）
            if (securityInfoCache == null) {
                HashMap secMap = new HashMap();
                try {
                    if (context != null) {
                        // ── emu_bits：7 位模拟器标志位串（bit[0]=通用, bit[1]=SDK, bit[2]=Qemu,
                        //    bit[3]=Goldfish, bit[4]=Cpuinfo, bit[5]=Tcp, bit[6]=Hardware）──
                        // 每项命中记 1，未命中记 0，最后拼成 {0,1} 字符串
                        StringBuilder emuBits = new StringBuilder("0000000"); // 7 位全 0
                        int emuScore = 0;
                        // bit[0]：FINGERPRINT 含 generic 或 vbox
                        String fp = android.os.Build.FINGERPRINT;
                        if (fp != null && (fp.contains("generic") || fp.contains("vbox"))) { emuScore++; emuBits.setCharAt(0, '1'); }
                        // bit[1]：Build.MODEL 含 google_sdk / emulator / sdk（不区分大小写）
                        String modelLow = Build.MODEL != null ? Build.MODEL.toLowerCase(Locale.US) : "";
                        // The model is lowercased first, so matching ignores case. The "sdk" test
                        // alone also covers every model containing google_sdk.
                        if (modelLow.contains("google_sdk") || modelLow.contains("emulator") || modelLow.contains("sdk")) { emuScore++; emuBits.setCharAt(1, '1'); }
                        // bit[2]：存在 Qemu socket 设备文件
                        boolean qemuFound = new File("/dev/socket/qemud").exists() || new File("/dev/qemu_pipe").exists();
                        if (qemuFound) { emuScore++; emuBits.setCharAt(2, '1'); }
                        // bit[3]：/proc/tty/drivers 含 goldfish
                        boolean goldfishTty = fileContainsAny("/proc/tty/drivers", "goldfish");
                        if (goldfishTty) { emuScore++; emuBits.setCharAt(3, '1'); }
                        // bit[4]：/proc/cpuinfo 含 goldfish / ranchu
                        boolean goldfishCpu = fileContainsAny("/proc/cpuinfo", "goldfish", "ranchu");
                        if (goldfishCpu) { emuScore++; emuBits.setCharAt(4, '1'); }
                        // bit[5]：/proc/net/tcp 含 10.0.2.15
                        boolean adbTcp = fileContainsAny("/proc/net/tcp", "10.0.2.15");
                        if (adbTcp) { emuScore++; emuBits.setCharAt(5, '1'); }
                        // bit[6]：Build.HARDWARE 含 goldfish / ranchu
                        String hw = android.os.Build.HARDWARE;
                        if (hw != null && (hw.contains("goldfish") || hw.contains("ranchu"))) { emuScore++; emuBits.setCharAt(6, '1'); }
                        // 核心传感器缺失 3 个及以上（或无 SensorManager）时计分，不占标志位
                        boolean sensorLacking = false;
                        if (context != null) {
                            try {
                                SensorManager sm2 = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
                                if (sm2 != null) {
                                    int missingSensors = 0;
                                    if (sm2.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) missingSensors++;
                                    if (sm2.getDefaultSensor(Sensor.TYPE_GYROSCOPE)     == null) missingSensors++;
                                    if (sm2.getDefaultSensor(Sensor.TYPE_LIGHT)         == null) missingSensors++;
                                    if (sm2.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) == null) missingSensors++;
                                    if (missingSensors >= 3) sensorLacking = true;
                                } else {
                                    sensorLacking = true;
                                }
                            } catch (Throwable ignored) {}
                        }
                        if (sensorLacking) emuScore++;
                        // With seven bit checks, the sensor check and the x86 check, vgd_score
                        // ranges from 0 to 9, so it can exceed the number of '1's in emu_bits.
                        boolean x86Cpu = isX86Cpu();
                        if (x86Cpu) emuScore++;
                        int vgdScore = emuScore;
                        secMap.put("vgd_score", vgdScore);
                        secMap.put("emu_bits", emuBits.toString());

                        // ── sbsf_score：沙箱自检分（0~N），>0 即判沙箱 ──
                        int sbScore = 0;
                        // 1. 应用私有目录路径含多开/沙箱特征
                        boolean sbSandboxed = isSandboxed();
                        if (sbSandboxed) sbScore++;
                        // 2. 存在 Xposed/Frida/Substrate/Epic hook 痕迹
                        String hookFw = detectHookFramework();
                        // detectHookFramework returns a framework name or "", so any non-empty
                        // name counts as a hook.
                        boolean isHookDetected = !TextUtils.isEmpty(hookFw);
                        if (isHookDetected) sbScore++;
                        secMap.put("is_hook_detected", isHookDetected);
                        // 3. 应用 UID 与当前进程 UID 不一致
                        boolean uidMismatch = false;
                        if (context != null) {
                            try {
                                // The UID the package manager records for this package is compared
                                // with the UID the process actually runs under.
                                int actualUid = android.os.Process.myUid();
                                android.content.pm.ApplicationInfo si =
                                    context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                                if (si != null && si.uid != actualUid) uidMismatch = true;
                            } catch (Throwable ignored) {}
                        }
                        if (uidMismatch) sbScore++;
                        secMap.put("sbsf_score", sbScore);

                        // Any of the three sandbox signals makes is_sandbox true, so sbsf_score
                        // runs from 0 to 3.
                        boolean isSandboxFinal = sbScore > 0;
                        secMap.put("is_sandbox", isSandboxFinal);

                        // ── mgsk_score：Magisk/Zygisk/框架痕迹评分（0~N）──
                        int mgskScore = 0;
                        // 1. /proc/self/mountinfo 含 magisk
                        if (fileContainsAny("/proc/self/mountinfo", "magisk")) mgskScore++;
                        // 2. /proc/self/maps 含 zygisk / riru（注入探测）
                        if (fileContainsAny("/proc/self/maps", "zygisk", "riru"))  mgskScore++;
                        // 3. /proc/self/maps 含 xposedbridge / edxposed（hook 框架）
                        if (fileContainsAny("/proc/self/maps", "xposedbridge", "edxposed")) mgskScore++;
                        // 4. test-keys 构建，或 ro.debuggable=1 / ro.secure=0
                        boolean releaseDebug = false;
                        try {
                            String tags2 = android.os.Build.TAGS;
                            if (tags2 != null && tags2.contains("test-keys")) releaseDebug = true;
                            else {
                                // 反射读取 android.os.SystemProperties
                                String propSecure = null, propDebug = null;
                                // System properties are read through the hidden class by
                                // reflection. A failure leaves the value null, which matches
                                // neither "1" nor "0".
                                try { propDebug = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.debuggable"); } catch (Throwable ignored2) {}
                                try { propSecure = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.secure"); } catch (Throwable ignored2) {}
                                if ("1".equals(propDebug) || "0".equals(propSecure)) releaseDebug = true;
                            }
                        } catch (Throwable ignored) {}
                        if (releaseDebug) mgskScore++;
                        // 5. 已检测到 root
                        if (rootCache != null && rootCache) mgskScore++;
                        secMap.put("mgsk_score", mgskScore);
                    }
                } catch (Throwable t4) {
                    t4.getMessage();
                }
                // The map is cached even when empty, because context was null or a check threw
                // part-way. Keys written before the failure are kept.
                securityInfoCache = secMap;
            }
            // vgd_score、sbsf_score、mgsk_score、is_sandbox 均已在 secMap 中计算过
            map.putAll(securityInfoCache);
        }
        t = System.currentTimeMillis(); {
            // ── cpu_freq / cpu_hardware / cpu_features：CPU 详细信息（静态缓存，仅采集一次）──
            if (cpuInfoCache == null) {
                // readCpuInfo only adds keys it could read, so a failed read is cached as missing
                // keys rather than retried.
                cpuInfoCache = readCpuInfo();
            }
            map.putAll(cpuInfoCache);
        }
        t = System.currentTimeMillis(); {
            // ── system_update_time：系统最后更新时间戳（ms，失败输出 0）──
            long systemUpdateTime = 0L;
            try {
                // The modification time of build.prop is used when the file exists; otherwise a
                // positive build time is used. Everything else yields 0.
                File f = new File("/system/build.prop");
                if (f.exists()) {
                    systemUpdateTime = f.lastModified();
                } else {
                    long bt = Build.TIME;
                    if (bt > 0) systemUpdateTime = bt;
                }
            } catch (Throwable ignored) {}
            map.put("system_update_time", systemUpdateTime);
        }
        t = System.currentTimeMillis(); {
            // ── device_initial_boot：/proc/stat 中 btime 的开机时间戳（ms，失败输出 0）──
            long deviceInitialBoot = 0L;
            BufferedReader br = null;
            try {
                File statFile = new File("/proc/stat");
                if (statFile.exists()) {
                    br = new BufferedReader(new FileReader(statFile));
                    String line;
                    while ((line = br.readLine()) != null) {
                        // btime is seconds since the epoch, scaled to milliseconds. For example,
                        // "btime 12345" becomes 12,345,000. A malformed number throws, which is
                        // caught and leaves 0.
                        if (line.startsWith("btime ")) {
                            String[] parts = line.split("\\s+");
                            if (parts.length >= 2) {
                                deviceInitialBoot = Long.parseLong(parts[1]) * 1000L;
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
            } finally {
                if (br != null) {
                    try { br.close(); } catch (Throwable ignored) {}
                }
            }
            map.put("device_initial_boot", deviceInitialBoot);
        }
        t = System.currentTimeMillis(); {
            // ── radio_version：基带/ Radio 版本号 ──
            String radioVersion = "";
            try {
                radioVersion = android.os.Build.getRadioVersion();
            } catch (Throwable ignored) {}
            map.put("radio_version", radioVersion);
        }
        t = System.currentTimeMillis(); {
            // ── 读取沙箱检测缓存状态 ──
            Boolean cachedSandboxed = FlagHolder.cachedResult;
        }
        // ── process_id：当前进程 ID ──
        map.put("process_id", android.os.Process.myPid());

        return map;
    }

    // ================================================================
    // device_info_collection_switch 的实现逻辑
    // 当 device_info_collection_switch=0（默认）时，直接返回空字符串；
    // 其他情况执行完整的设备信息采集。
    // ================================================================
    public final synchronized String collectDeviceInfoJson(HashMap dyMap, HashMap channelsMap) {
        // switch=0：返回 ""
        if (RemoteConfig.get("device_info_collection_switch", Integer.class, 0) == 0) return "";
        // The remote switch is checked before the context, so switching off yields "" even without
        // a context. The whole method is synchronized, so concurrent callers run the heavy
        // collection one at a time.
        if (context == null) return "{}";

        // ── 分组采集 ──
        // 1. 环境字段: 静态设备信息及运行时动态信息
        HashMap envMap   = getRuntimeInfo();
        // 2. 电池信息
        HashMap batteryMap = getBatteryInfo();
        // 3. 运行时信息：screenOffTimeout / updateMills / bootTime / mockLocation / mobileDbm / defaultInputMethod / localeISO3Language / deviceNickName / drmId / developmentSettingsEnabled / usbDebug / elapsedRealtime / airplaneMode / localeISO3Country / touchExplorationEnabled / bluetoothName / networkType / localeDisplayLanguage / isSimulator / dataRoaming / accessibilityEnabled / ipv6Interfaces
        HashMap runtimeMap = new HashMap();
        // Keys in this group are camelCase and partly overlap the snake_case environment keys,
        // with different value formats. For example, networkType here uses its own code set.
        if (context != null) {
            String screenOffTimeout = "";
            try {
                screenOffTimeout = Settings.System.getString(context.getContentResolver(), "screen_off_timeout");
            } catch (Throwable ignored) {}
            runtimeMap.put("screenOffTimeout", screenOffTimeout);
            // updateMills is uptimeMillis, which stops during deep sleep, while elapsedRealtime
            // further down does not.
            runtimeMap.put("updateMills", SystemClock.uptimeMillis());
            runtimeMap.put("bootTime", System.currentTimeMillis() - SystemClock.elapsedRealtime());

            int mockLocation;
            // Below API 23 the string setting is used, and any value other than "0" counts,
            // including null. From API 23 the integer setting is used, and a missing setting or
            // any error gives 0.
            if (!isSdkAtLeast(23)) {
                mockLocation = !"0".equals(Settings.Secure.getString(context.getContentResolver(), "mock_location")) ? 1 : 0;
            } else {
                try {
                    mockLocation = Settings.Secure.getInt(context.getContentResolver(), "mock_location") != 0 ? 1 : 0;
                } catch (Settings.SettingNotFoundException e) {
                    mockLocation = 0;
                } catch (Throwable ignored) {
                    mockLocation = 0;
                }
            }
            runtimeMap.put("mockLocation", mockLocation);

            // 已注册小区的信号强度（需定位权限，失败为 -1）
            int mobileDbm = -1;
            boolean locationGranted;
            int sdkInt = Build.VERSION.SDK_INT;
            // Location permission is treated as granted differently per level: fine only from API
            // 29, fine or coarse from 23 to 28, and always granted below 23, where permissions are
            // granted at install.
            if (sdkInt >= 29) {
                locationGranted = PermissionUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
            } else if (sdkInt >= 23) {
                boolean fineGranted = PermissionUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION");
                boolean coarseGranted = PermissionUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION");
                locationGranted = fineGranted || coarseGranted;
            } else {
                locationGranted = true;
            }
            if (locationGranted) {
                try {
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The first registered cell of a recognised type gives the dBm and ends the
                    // loop. Unregistered or unrecognised cells are skipped, WCDMA needs API 18 and
                    // NR needs API 30. Without a match, mobileDbm stays -1.
                    if (tm != null && isSdkAtLeast(17)) {
                        List<CellInfo> cellInfos = tm.getAllCellInfo();
                        if (cellInfos != null) {
                            for (CellInfo info : cellInfos) {
                                if (info == null) continue;
                                boolean registered = false;
                                try {
                                    registered = info.isRegistered();
                                } catch (Throwable ignored) {}
                                if (!registered) continue;
                                try {
                                    if (info instanceof CellInfoLte) {
                                        mobileDbm = ((CellInfoLte) info).getCellSignalStrength().getDbm();
                                        break;
                                    }
                                    if (info instanceof CellInfoGsm) {
                                        mobileDbm = ((CellInfoGsm) info).getCellSignalStrength().getDbm();
                                        break;
                                    }
                                    if (info instanceof CellInfoCdma) {
                                        mobileDbm = ((CellInfoCdma) info).getCellSignalStrength().getDbm();
                                        break;
                                    }
                                    if (isSdkAtLeast(18) && info instanceof CellInfoWcdma) {
                                        mobileDbm = ((CellInfoWcdma) info).getCellSignalStrength().getDbm();
                                        break;
                                    }
                                    if (isSdkAtLeast(30) && info instanceof CellInfoNr) {
                                        mobileDbm = info.getCellSignalStrength().getDbm();
                                        break;
                                    }
                                } catch (Throwable ignored) {}
                            }
                        }
                    }
                } catch (SecurityException ignored) {
                } catch (Throwable ignored) {}
            }
            runtimeMap.put("mobileDbm", mobileDbm);

            String defaultInputMethod = "";
            try {
                defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), "default_input_method");
            } catch (Throwable ignored) {}
            runtimeMap.put("defaultInputMethod", defaultInputMethod);

            String iso3Language = "";
            try {
                Locale configLocale = context.getResources().getConfiguration().locale;
                iso3Language = configLocale != null ? configLocale.getISO3Language() : "";
            } catch (Throwable ignored) {}
            runtimeMap.put("localeISO3Language", iso3Language);

            String deviceNickName = "";
            try {
                // The name key is "device_name" from API 17 up and "bluetooth_name" below 17. A
                // null result is normalised to "".
                String nameKey = isSdkAtLeast(25) ? "device_name"
                        : (!isSdkAtLeast(17) ? "bluetooth_name" : "device_name");
                deviceNickName = Settings.Global.getString(context.getContentResolver(), nameKey);
            } catch (Throwable ignored) {}
            runtimeMap.put("deviceNickName", deviceNickName == null ? "" : deviceNickName);
            // getDrmId returns "" when no DRM id can be obtained.
            runtimeMap.put("drmId", getDrmId());

            String developmentSettings = "";
            try {
                developmentSettings = Settings.Global.getString(context.getContentResolver(), "development_settings_enabled");
            } catch (Throwable ignored) {}
            runtimeMap.put("developmentSettingsEnabled", developmentSettings);

            boolean usbDebug;
            try {
                // Any positive ADB setting counts as enabled, unlike adb_enabled in
                // getRuntimeInfo, which needs exactly 1.
                usbDebug = Settings.Global.getInt(context.getContentResolver(), "adb_enabled", 0) > 0;
            } catch (Throwable ignored) {
                usbDebug = false;
            }
            runtimeMap.put("usbDebug", usbDebug);
            runtimeMap.put("elapsedRealtime", SystemClock.elapsedRealtime());

            int airplaneMode = 0;
            try {
                airplaneMode = Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0);
            } catch (Throwable ignored) {}
            runtimeMap.put("airplaneMode", airplaneMode);

            String iso3Country = "";
            try {
                Locale configLocale = context.getResources().getConfiguration().locale;
                iso3Country = configLocale != null ? configLocale.getISO3Country() : "";
            } catch (Throwable ignored) {}
            runtimeMap.put("localeISO3Country", iso3Country);

            String touchExploration = "";
            try {
                touchExploration = Settings.Secure.getString(context.getContentResolver(), "touch_exploration_enabled");
            } catch (Throwable ignored) {}
            runtimeMap.put("touchExplorationEnabled", touchExploration);

            String bluetoothName;
            try {
                bluetoothName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
                if (bluetoothName == null) {
                    bluetoothName = "";
                }
            } catch (Throwable ignored) {
                bluetoothName = "";
            }
            runtimeMap.put("bluetoothName", bluetoothName);

            // 网络制式："-2" 采集异常, "-1" 无权限, "-" 未连接, "?" 未知
            String legacyNetworkType = "-2";
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    NetworkInfo activeInfo = cm.getActiveNetworkInfo();
                    if (activeInfo != null && activeInfo.isConnected()) {
                        int type = activeInfo.getType();
                        // Type 1 is Wi-Fi and type 0 is mobile, per the legacy ConnectivityManager
                        // constants. Mobile subtype 20 is reported as 5G and the switch maps the
                        // rest. For example, 13 gives "4G", 3 gives "3G", and an unlisted subtype
                        // such as 18 gives "?".
                        if (type == 1) {
                            legacyNetworkType = "WIFI";
                        } else if (type == 0) {
                            int subtype = activeInfo.getSubtype();
                            if (subtype != 20) {
                                switch (subtype) {
                                    case 1:
                                    case 2:
                                    case 4:
                                    case 7:
                                    case 11:
                                        legacyNetworkType = "2G";
                                        break;
                                    case 3:
                                    case 5:
                                    case 6:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 12:
                                    case 14:
                                    case 15:
                                        legacyNetworkType = "3G";
                                        break;
                                    case 13:
                                        legacyNetworkType = "4G";
                                        break;
                                    default:
                                        legacyNetworkType = "?";
                                        break;
                                }
                            } else {
                                legacyNetworkType = "5G";
                            }
                        } else {
                            legacyNetworkType = "?";
                        }
                    } else {
                        legacyNetworkType = "-";
                    }
                } else {
                    legacyNetworkType = "-";
                }
            } catch (SecurityException e) {
                // A missing network-state permission surfaces as SecurityException and gives "-1".
                // Any other failure keeps the initial "-2".
                legacyNetworkType = "-1";
            } catch (Throwable ignored) {}
            runtimeMap.put("networkType", legacyNetworkType);

            String displayLanguage = "";
            try {
                displayLanguage = Locale.getDefault().getDisplayLanguage();
            } catch (Throwable ignored) {}
            runtimeMap.put("localeDisplayLanguage", displayLanguage);

            // The result starts as true and becomes false only if every check passes. An exception
            // anywhere, such as a null fingerprint, also gives false.
            boolean isSimulator = true;
            try {
                Intent dialIntent = new Intent();
                dialIntent.setData(Uri.parse("tel:123456"));
                dialIntent.setAction("android.intent.action.DIAL");
                boolean canDial = dialIntent.resolveActivity(context.getPackageManager()) != null;
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                String operatorName = tm != null
                        ? String.valueOf(tm.getNetworkOperatorName()).toLowerCase() : "";
                String fingerprint = Build.FINGERPRINT;
                if (!fingerprint.startsWith("generic")
                        && (!fingerprint.toLowerCase().contains("vbox") && !fingerprint.toLowerCase().contains("test-keys"))) {
                    String model = Build.MODEL;
                    // && binds tighter than ||, so this reads as: model is null, or model contains
                    // none of the four markers. The serial must also not equal "android".
                    if ((model == null || !model.contains("google_sdk") && !model.contains("Emulator")
                            && !model.contains("MuMu") && !model.contains("virtual"))
                            && !"android".equalsIgnoreCase(Build.SERIAL)) {
                        String manufacturer = Build.MANUFACTURER;
                        if (manufacturer == null || !manufacturer.contains("Genymotion")) {
                            String brand = Build.BRAND;
                            // This requires brand and device not both to start with generic,
                            // PRODUCT not to be google_sdk, the operator name not to be "android",
                            // and some activity able to handle a dial intent.
                            if ((brand == null || !brand.startsWith("generic") || Build.DEVICE == null
                                    || !Build.DEVICE.startsWith("generic")) && (!"google_sdk".equals(Build.PRODUCT)
                                    && (!"android".equals(operatorName) && canDial))) {
                                isSimulator = false;
                            }
                        }
                    }
                }
            } catch (Throwable ignored) {
                isSimulator = false;
            }
            runtimeMap.put("isSimulator", isSimulator);

            String dataRoaming = "";
            try {
                dataRoaming = Settings.Global.getString(context.getContentResolver(), "data_roaming");
            } catch (Throwable ignored) {}
            runtimeMap.put("dataRoaming", dataRoaming);

            String accessibilityEnabled = "";
            try {
                accessibilityEnabled = Settings.Secure.getString(context.getContentResolver(), "accessibility_enabled");
            } catch (Throwable ignored) {}
            runtimeMap.put("accessibilityEnabled", accessibilityEnabled);

            // 已启用网卡的 IPv6 地址（去掉 % 之后的 scope）
            HashMap ipv6Map = new HashMap();
            Enumeration<NetworkInterface> ifaces = null;
            try {
                ifaces = NetworkInterface.getNetworkInterfaces();
            } catch (SocketException e) {
                e.getMessage();
            }
            if (ifaces != null) {
                while (ifaces.hasMoreElements()) {
                    NetworkInterface iface = ifaces.nextElement();
                    if (iface == null) {
                        continue;
                    }
                    String ifaceName = iface.getName();
                    try {
                        if (!iface.isUp()) {
                            continue;
                        }
                    } catch (SocketException e) {
                        e.getMessage();
                        continue;
                    }
                    Enumeration<InetAddress> addrs = iface.getInetAddresses();
                    ArrayList addressList = new ArrayList();
                    while (addrs != null && addrs.hasMoreElements()) {
                        InetAddress addr = addrs.nextElement();
                        if (addr instanceof Inet6Address
                                && !addr.isAnyLocalAddress() && !addr.isLoopbackAddress()) {
                            String hostAddress = addr.getHostAddress();
                            int scopeIndex = hostAddress.indexOf('%');
                            if (scopeIndex > 0) {
                                hostAddress = hostAddress.substring(0, scopeIndex);
                            }
                            addressList.add(hostAddress);
                        }
                    }
                    if (!TextUtils.isEmpty(ifaceName) && !addressList.isEmpty()) {
                        ipv6Map.put(ifaceName, addressList);
                    }
                }
            }
            runtimeMap.put("ipv6Interfaces", ipv6Map);
        }
        // 上层传入的补充字段
        if (dyMap != null && !dyMap.isEmpty()) envMap.putAll(dyMap);
        // Caller-supplied entries overwrite same-named keys: dyMap, merged just above, goes into
        // the environment group and channelsMap into the runtime group.
        if (channelsMap != null && !channelsMap.isEmpty()) runtimeMap.putAll(channelsMap);

        // ── 标识符（deviceId + drmId）──
        Map identMap = new LinkedHashMap();
        {
            // Gathers the hardware facts for the identifier, using "" for missing strings and -1
            // for failed numeric reads, so the concatenation never fails on null.
            try {
                String manu   = android.os.Build.MANUFACTURER != null ? android.os.Build.MANUFACTURER : "";
                String brand  = android.os.Build.BRAND        != null ? android.os.Build.BRAND        : "";
                String board  = android.os.Build.BOARD        != null ? android.os.Build.BOARD        : "";
                String device = android.os.Build.DEVICE       != null ? android.os.Build.DEVICE       : "";
                String deviceName = "";
                try {
                    deviceName = Settings.Global.getString(
                        context.getContentResolver(),
                        isSdkAtLeast(25) ? "device_name" :
                        (!isSdkAtLeast(17) ? "bluetooth_name" : "device_name"));
                } catch (Throwable ignored2) {}
                if (deviceName == null) deviceName = "";
                // RAM total（bytes），失败时输出 -1
                long ramTotal = -1;
                try {
                    ActivityManager am3 = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                    if (am3 != null) {
                        ActivityManager.MemoryInfo memInfo3 = new ActivityManager.MemoryInfo();
                        am3.getMemoryInfo(memInfo3);
                        if (isSdkAtLeast(16)) ramTotal = memInfo3.totalMem;
                    }
                } catch (Throwable ignored2) {}
                // Storage total（bytes），失败时输出 -1
                long storTotal = -1;
                try {
                    File dd = Environment.getDataDirectory();
                    StatFs sf2 = new StatFs(dd.getPath());
                    if (isSdkAtLeast(18)) {
                        storTotal = sf2.getBlockSizeLong() * sf2.getBlockCountLong();
                    } else {
                        storTotal = (long) sf2.getBlockSize() * (long) sf2.getBlockCount();
                    }
                } catch (Throwable ignored2) {}
                // CPU cores，失败时输出 -1
                int cpuCores = -1;
                try {
                    cpuCores = Runtime.getRuntime().availableProcessors();
                } catch (Throwable ignored2) {}
                // deviceId = md5(sha256 短指纹(基础物理特征) + drmId)
                String rawFingerprint = manu + brand + board + device + deviceName
                    + ramTotal + storTotal + cpuCores;
                // deviceId is the uppercase MD5 of the first 16 hex characters of SHA-256 over the
                // concatenated facts, followed by the DRM id. With no DRM id, it depends on the
                // hardware string alone. Changing the field order or the separators would change
                // every resulting id.
                String deviceIdHash = sha256Short(rawFingerprint);
                try {
                    byte[] combined = rawFingerprint.getBytes(StandardCharsets.UTF_8);
                    android.util.Base64.encodeToString(combined, android.util.Base64.NO_WRAP);
                } catch (Throwable ignored2) {}
                String drmId = getDrmId();
                String deviceIdMd5 = md5(deviceIdHash + (drmId != null ? drmId : ""));
                identMap.put("deviceId", deviceIdMd5);
                identMap.put("drmId", getDrmId());
            } catch (Throwable t) {
                identMap.put("deviceId", "");
                identMap.put("drmId", getDrmId());
            }
        }

        // ── 组装为 JSON ──
        Map outerMap = new LinkedHashMap();
        // The groups go into an insertion-ordered map, so they are added in this order for
        // serialisation.
        outerMap.put("environmentFields",  envMap);
        outerMap.put("batteryInfo",        batteryMap);
        outerMap.put("runtimeInfo",        runtimeMap);
        outerMap.put("identifiers",        identMap);

        Map appsMap = new LinkedHashMap();
        if (context != null) {
            try {
                // Two passes list every app and then user apps only, and the counts are the list
                // sizes. When the remote gate or controller refuses, both lists are empty and both
                // counts are 0.
                ArrayList allApps = getInstalledApps(0);
                ArrayList userApps = getInstalledApps(2);
                appsMap.put("allCount",  allApps.size());
                appsMap.put("userCount", userApps.size());
                appsMap.put("all",       allApps);
                appsMap.put("user",      userApps);
            } catch (Throwable ignored) {}
        }
        outerMap.put("installedApps", appsMap);
        // toJsonObject converts nested maps and lists recursively. The per-app JSONObject items
        // pass through unchanged.
        String jsonStr = toJsonObject(outerMap).toString();

        // GZIP 压缩：JSON >= 10KB 时自动 gzip+base64 编码
        if (jsonStr != null && jsonStr.length() >= 10 * 1024) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                GZIPOutputStream gos = new GZIPOutputStream(baos);
                gos.write(jsonStr.getBytes(StandardCharsets.UTF_8));
                // Closing the stream before reading the buffer writes the gzip trailer; reading
                // first would give truncated data.
                gos.close();
                String compressed = "gzip:" + android.util.Base64.encodeToString(
                    baos.toByteArray(), android.util.Base64.NO_WRAP);
                int ratio = compressed.length() * 100 / jsonStr.length();
                jsonStr = compressed;
            } catch (Throwable t) {
                t.getMessage();
            }
        }
        return jsonStr;
    }

    // helpers
    public static boolean isSdkAtLeast(int apiLevel) {
        return android.os.Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * 扫描文件内容是否含有任意关键词（不区分大小写），命中返回 true。文件不可读/不存在返回 false。
     * 扫描每行内容，O(n*k)，仅用于轻量级检测。
     */
    public static boolean fileContainsAny(String path, String... keywords) {
        // Both the line and each keyword are lowercased, so matching ignores case, and the first
        // match returns at once. A missing or unreadable file, a read error, or no keywords at all
        // gives false.
        BufferedReader reader = null;
        try {
            File f = new File(path);
            if (!f.exists() || !f.canRead()) return false;
            reader = new BufferedReader(new FileReader(f));
            String line;
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase(Locale.US);
                for (String kw : keywords) {
                    if (lower.contains(kw.toLowerCase(Locale.US))) return true;
                }
            }
        } catch (Throwable ignored) {
        } finally {
            if (reader != null) { try { reader.close(); } catch (Throwable ignored2) {} }
        }
        return false;
    }

    /**
     * sha256(input)，取前 16 位 hex，用于生成短设备指纹。
     * 失败时返回 ""。
     */
    public static String sha256Short(String input) {
        // A 32-byte digest becomes 64 lowercase hex characters, and the first 16, or 64 bits, are
        // kept. Only a missing algorithm is caught, giving "".
        try {
            java.security.MessageDigest md =
                java.security.MessageDigest.getInstance("SHA-256");
            byte[] hash = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) hex.append(String.format("%02x", b));
            String full = hex.toString();
            return full.length() >= 16 ? full.substring(0, 16) : full;
        } catch (java.security.NoSuchAlgorithmException e) {
            return "";
        }
    }

    /** /proc/cpuinfo 首行是否含 intel/amd（x86 架构 CPU）。 */
    public static boolean isX86Cpu() {
        BufferedReader reader = null;
        try {
            // Only the first line of cpuinfo is examined, so a vendor name that appears later in
            // the file is not seen.
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line = reader.readLine();
            if (line != null) {
                String lower = line.toLowerCase(Locale.US);
                return lower.contains("intel") || lower.contains("amd");
            }
        } catch (Throwable ignored) {
        } finally {
            if (reader != null) { try { reader.close(); } catch (Throwable ignored2) {} }
        }
        return false;
    }

    /**
     * Writes angles in degrees into dst. With a magnetic reading and a valid rotation matrix, it
     * writes pitch, roll and yaw from the fused orientation. Otherwise it estimates pitch and roll
     * from gravity alone and leaves yaw absent. The accelerometer array needs at least three
     * values.
     */
    public static void putOrientation(HashMap dst, float[] accelerometer, float[] magneticField) {
        try {
            if (magneticField != null) {
                float[] R = new float[9];
                float[] I = new float[9];
                // getRotationMatrix returns false for unusable input, such as free fall, and the
                // code then drops to the gravity-only estimate below.
                if (SensorManager.getRotationMatrix(R, I, accelerometer, magneticField)) {
                    float[] out = new float[3];
                    SensorManager.getOrientation(R, out);

                    // getOrientation fills azimuth, pitch and roll in radians, in that order, so
                    // index 0 becomes yaw.
                    double yaw = Math.toDegrees(out[0]);
                    double pitch = Math.toDegrees(out[1]);
                    double roll = Math.toDegrees(out[2]);

                    dst.put("device_pitch", pitch);
                    dst.put("device_roll", roll);
                    dst.put("device_yaw", yaw);
                    return;
                }
            }

            double ax = accelerometer[0];
            double ay = accelerometer[1];
            double az = accelerometer[2];
            double horizSquared = ay * ay + ax * ax;
            double g = Math.sqrt(az * az + horizSquared);
            // The negated comparison also rejects NaN, not just zero, so a degenerate reading
            // writes nothing.
            if (!(g > 0)) return;

            double axn = ax / g;
            double ayn = ay / g;
            double azn = az / g;

            // For a device lying flat, (0, 0, 9.81) gives g = 9.81, pitch = asin(0) = 0° and roll
            // = atan2(0, 1) = 0°. With x = -9.81 instead, pitch = asin(1) = 90°.
            double pitch = Math.toDegrees(Math.asin(-axn));
            double roll = Math.toDegrees(Math.atan2(ayn, azn));

            dst.put("device_pitch", pitch);
            dst.put("device_roll", roll);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A key present with a null value is copied as null, while an absent key is skipped, so the
     * two cases stay distinct in dst.
     */
    public static void copyIfPresent(String key, HashMap dst, Map src) {
        if (src != null && src.containsKey(key)) {
            dst.put(key, src.get(key));
        }
    }

    /**
     * Looks for signs that the app's files directory lives under a cloned or virtual space. The
     * package name is cut out first, so keywords inside it do not match. For example,
     * "/data/user/0/com.example.dual/files" leaves no keyword.
     */
    public final boolean isSandboxed() {
        if (context == null) return false;
        try {
            File filesDir = context.getFilesDir();
            if (filesDir == null) return false;
            String path = filesDir.getAbsolutePath().toLowerCase(Locale.US);
            String dirPath = path.replace(context.getPackageName().toLowerCase(Locale.US), "");

            String[] keywords = {"parallel", "dual", "virtual", "lbe", "island", "work"};
            for (String kw : keywords) {
                if (dirPath.contains(kw)) return true;
            }

            // These two numbers are checked as user-id path segments; an ordinary primary-user
            // path does not contain them.
            if (path.contains("/999/") || path.contains("/9999/")) return true;

            try {
                String canonical = filesDir.getCanonicalPath().toLowerCase(Locale.US);
                // The path check runs only when the canonical path differs from the absolute one,
                // that is when symlinks redirect the directory. Then the resolved path is scanned
                // for its own keyword list.
                if (!path.equals(canonical)) {
                    String[] trickyKeywords = {"tap_sandbox", "sandbox_sd", "virtual", "parallel"};
                    for (String kw : trickyKeywords) {
                        if (canonical.contains(kw)) return true;
                    }
                }
            } catch (IOException e) {}

        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * 扫描 /proc/self/maps，检测 Xposed / Substrate / Frida / Epic 四类 Hook 框架。
     * 返回命中的框架名，未命中或失败返回空字符串。
     */
    public static String detectHookFramework() {
        // The first mapped line containing any marker decides the result. Within a line, markers
        // are tested in the order written, so a line matching two names reports the earlier one.
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/self/maps"));
            String line;
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase(Locale.US);
                if (lower.contains("xposed")) return "Xposed";
                if (lower.contains("substrate")) return "Substrate";
                if (lower.contains("frida")) return "Frida";
                if (lower.contains("libepic")) return "Epic";
            }
        } catch (Throwable ignored) {
        } finally {
            if (reader != null) { try { reader.close(); } catch (Throwable ignored2) {} }
        }
        return "";
    }

    /**
     * 读取 CPU 详细信息：
     * - cpu_freq：CPU 最大频率，依次读取 cpuinfo_max_freq / scaling_max_freq，仅大于 0 时输出
     * - cpu_hardware：/proc/cpuinfo 中的 Hardware 字段
     * - cpu_features：/proc/cpuinfo 中的 Features 字段
     * 调用方持有缓存字段，仅在有真实数据时才 put 对应 key。
     */
    public static HashMap readCpuInfo() {
        // Returns only the keys it could read, so the caller caches missing keys rather than
        // placeholders.
        HashMap map = new HashMap();
        // ── cpu_freq：尝试从 sysfs 读取最大频率 ──
        String[] freqPaths = {
            "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",
            "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq"
        };
        long cpuFreq = 0L;
        // The paths are tried in order. A missing file or a non-numeric first line throws or
        // continues to the next path, and the first parsed value wins. The sysfs value is in kHz.
        for (String path : freqPaths) {
            BufferedReader reader = null;
            try {
                File f = new File(path);
                if (!f.exists()) continue;
                reader = new BufferedReader(new FileReader(f));
                String val = reader.readLine();
                if (!TextUtils.isEmpty(val)) {
                    cpuFreq = Long.parseLong(val.trim());
                    break;
                }
            } catch (Throwable ignored) {
            } finally {
                if (reader != null) {
                    try { reader.close(); } catch (Throwable ignored2) {}
                }
            }
        }
        if (cpuFreq > 0L) {
            map.put("cpu_freq", cpuFreq);
        }
        // ── cpu_hardware / cpu_features：/proc/cpuinfo ──
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line;
            while ((line = reader.readLine()) != null) {
                // 格式为 "key : value" 或 "key\t: value"
                String[] parts = line.split(":\\s+", 2);
                if (parts.length != 2) continue;
                String key = parts[0].trim().toLowerCase(Locale.US);
                String value = parts[1].trim();
                // Only the first matching line of each kind is kept, because later cores repeat
                // the same keys.
                if (key.contains("hardware") && !map.containsKey("cpu_hardware")) {
                    map.put("cpu_hardware", value);
                } else if (key.contains("features") && !map.containsKey("cpu_features")) {
                    map.put("cpu_features", value);
                }
            }
        } catch (Throwable ignored) {
        } finally {
            if (reader != null) {
                try { reader.close(); } catch (Throwable ignored2) {}
            }
        }
        return map;
    }

    /**
     * Opens a MediaDrm session for the scheme above and reads its device-unique-id property as
     * URL-safe Base64. It needs API 18 and returns "" on any exception. The session is released in
     * every case.
     */
    public static String getDrmDeviceId() {
        if (!isSdkAtLeast(18)) return "";

        MediaDrm mediaDrm = null;
        try {
            mediaDrm = new MediaDrm(DRM_UUID);
            byte[] drmDeviceId = mediaDrm.getPropertyByteArray(MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);

            String encoded = Base64.encodeToString(drmDeviceId, Base64.URL_SAFE);
            // Default Base64 flags add a trailing line break, which trim removes.
            return encoded.trim();
        } catch (Exception e) {
        } finally {
            if (isSdkAtLeast(28)) {
                if (mediaDrm != null) {
                    mediaDrm.release();
                }
            } else {
                if (mediaDrm != null) {
                    mediaDrm.release();
                }
            }
        }
        return "";
    }

    /**
     * @param scope 0=所有应用，1=排除系统应用，2=仅用户应用（排除系统应用及其更新）
     */
    public final ArrayList getInstalledApps(int scope) {
        // Returns one JSONObject per installed package, filtered by scope. Access is gated: when
        // the remote flag, which defaults to 1, is non-zero and a custom controller is set, the
        // controller's answer decides. Flag 0 skips the controller.
        ArrayList result = new ArrayList();
        if (context == null) return result;
        // 远程开关非 0 时，由媒体自定义控制器决定是否允许读取应用列表
        boolean isCanUseAppList = true;
        if (RemoteConfig.get("package_list_alist_control", Integer.class, 1) != 0) {
            try {
                TapAdConfig config = TapAdManager.get().tapAdConfig;
                if (config != null) {
                    if(config.mCustomController != null) {
                        isCanUseAppList = config.mCustomController.alist();
                    }
                }
            }catch (Throwable t) { t.getMessage(); }
        }
        if (!isCanUseAppList) return result;
        try {
            PackageManager pm = context.getPackageManager();
            @SuppressWarnings("MissingPermission")
            List<PackageInfo> packages = pm.getInstalledPackages(256);
            if (packages == null) return result;

            for (PackageInfo pi : packages) {
                ApplicationInfo ai = pi.applicationInfo;
                if (ai == null) continue;

                boolean isSys = (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean isUpd = (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;

                // For example, an updated preinstalled app has both flags, so it appears for scope
                // 0 and is dropped for scopes 1 and 2. An ordinary user app appears for every
                // scope.
                if (scope == 1 && isSys) continue;        // 排除系统应用
                if (scope == 2 && (isSys || isUpd)) continue; // 仅用户应用（排除系统和预装更新）

                JSONObject item = new JSONObject();
                CharSequence label = ai.loadLabel(pm);
                item.put("path",        ai.sourceDir);
                item.put("name",        label != null ? label.toString() : "");
                // 包更新时间（ms）
                item.put("updateTime",  pi.lastUpdateTime);
                // 包安装时间（ms）
                item.put("installTime", pi.firstInstallTime);
                item.put("type",        isSys ? 1 : 0);
                item.put("pkg",         ai.packageName);
                item.put("version",     pi.versionName != null ? pi.versionName : "");
                result.add(item);
            }
        } catch (SecurityException ignored) {
        } catch (Throwable ignored) {
        }
        return result;
    }

    /**
     * Combines BatteryManager properties with the sticky battery broadcast into one flat map, with
     * -1 for unknown values and -1024 for an unknown charge time. Below API 21 or without a
     * context it returns an empty map.
     */
    public final HashMap getBatteryInfo() {
        HashMap map = new HashMap();
        if (context == null || !(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)) return map;

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        long remaining  = -1024;
        int  chargeCounter = -1;
        int  currentNow = -1;
        int  status     = -1;
        int  level      = -1;
        boolean isCharging = false;

        if (bm != null) {
            // Status is read as a property only from API 26; below that it stays -1, so the
            // broadcast supplies it.
            if (isSdkAtLeast(android.os.Build.VERSION_CODES.O)) {
                try {
                    status = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
                } catch (Throwable ignored) {}
            }
            try { currentNow = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW); } catch (Throwable ignored) {}
            try { chargeCounter = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER); } catch (Throwable ignored) {}
            try { level      = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY); } catch (Throwable ignored) {}

            if (isSdkAtLeast(android.os.Build.VERSION_CODES.M)) {
                try { isCharging = bm.isCharging(); } catch (Throwable ignored) {}
            }
            if (isSdkAtLeast(android.os.Build.VERSION_CODES.P)) {
                try { remaining = bm.computeChargeTimeRemaining(); } catch (Throwable ignored) {}
            }
        }

        // Design capacity, in mAh, comes from a hidden platform class read by reflection, and
        // stays 0 if that fails.
        double maxCapacity = 0L;
        if (context!= null) {
            try {
                Class<?> powerProfileClass = Class.forName("com.android.internal.os.PowerProfile");
                Object powerProfile = powerProfileClass
                    .getConstructor(Context.class).newInstance(context);
                Method capacity = powerProfileClass.getMethod("getBatteryCapacity");
                maxCapacity = (double) capacity.invoke(powerProfile);
            } catch (Throwable e) {
            }
        }

        double nowCapacity;

        // 计算当前电池容量
        if (level >= 0 && maxCapacity >= 0) {
            nowCapacity = maxCapacity * ((double) level) / 100.0;
        } else {
            nowCapacity = -1;
        }

        int  plugged      = -1;
        int  health       = -1;
        int  temperature  = -1;
        int  voltage      = -1;
        String technology = "";
        int scale         = -1;
        int icon          = -1;
        boolean present   = false;

        try {
            android.content.IntentFilter filter = new android.content.IntentFilter(android.content.Intent.ACTION_BATTERY_CHANGED);
            // A null receiver only fetches the last sticky battery intent and registers nothing.
            android.content.Intent battIntent = context.registerReceiver(null, filter);

            if (battIntent != null) {
                plugged     = battIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                health      = battIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);

                // The broadcast only fills status and level when the property calls left them at
                // -1. The other extras always come from the broadcast.
                if (status == -1) status = battIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                if (level  == -1) level  = battIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

                temperature = battIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                voltage     = battIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
                scale         = battIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                icon          = battIntent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, -1);
                technology  = battIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                if (technology == null) technology = "";
                present       = battIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
            }
        } catch (Throwable ignored) {}

        map.put("batteryMax",          maxCapacity);
        map.put("batteryNow", nowCapacity);
        map.put("timeLeft", remaining);
        map.put("batteryLevel", level);
        map.put("batteryPowerLossNow",    currentNow);
        map.put("plugged",             plugged);
        map.put("health",              health);
        map.put("status",              status);
        map.put("temperature",         temperature);
        map.put("technology",          technology);

        map.put("voltage",             voltage);
        map.put("scale",               scale);
        map.put("icon",                icon);
        map.put("chargeCounter",           chargeCounter);
        map.put("present",             present);
        map.put("charging",            isCharging);
        return map;
    }

    /** 缓存 MediaDrm deviceUniqueId（Base64 编码）；失败返回空串 */
    public final String getDrmId() {
        // The cached id is returned without locking. Otherwise the id is looked up under drmIdLock
        // and cached only when non-empty, so a device without the property repeats the MediaDrm
        // attempt, and returns "", on every call.
        String cached = drmId;
        if (!TextUtils.isEmpty(cached)) return cached;
        synchronized (drmIdLock) {
            cached = drmId;
            if (!TextUtils.isEmpty(cached)) return cached;
            String id = getDrmDeviceId();
            if (!TextUtils.isEmpty(id)) {
                drmId = id;
                return id;
            }
        }
        return "";
    }

    /**
     * Recursively turns a value into something JSONObject accepts. JSON types and primitives pass
     * through, maps and lists recurse, arrays are read by reflection, and anything else becomes
     * its String.valueOf text. null stays null, so toJsonObject can write JSON null.
     */
    public static Object toJsonValue(Object value) {
        if (value == null) return null;
        if (value instanceof JSONObject || value instanceof JSONArray) return value;
        if (value instanceof String || value instanceof Number || value instanceof Boolean) return value;

        if (value instanceof Map) return toJsonObject((Map) value);

        if (value instanceof List) {
            List list = (List) value;
            JSONArray arr = new JSONArray();
            if (!list.isEmpty()) {
                for (Object item : list) {
                    arr.put(toJsonValue(item));
                }
            }
            return arr;
        }

        // Primitive arrays work too: a float[] of {1.5f} becomes [1.5].
        if (value.getClass().isArray()) {
            JSONArray arr = new JSONArray();
            int len = Array.getLength(value);
            for (int i = 0; i < len; i++) {
                arr.put(toJsonValue(Array.get(value, i)));
            }
            return arr;
        }

        return String.valueOf(value);
    }

    /**
     * Empty keys are skipped, and entries that put rejects are dropped silently, such as a NaN or
     * infinite double. An empty or null map gives {}.
     */
    public static JSONObject toJsonObject(Map map) {
        JSONObject joMap = new JSONObject();
        if (map == null || map.isEmpty()) return joMap;

        for (Object eo : map.entrySet()) {
            Map.Entry entry = (Map.Entry) eo;

            String key = (String) entry.getKey();
            Object rawValue = entry.getValue();
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(key)) continue;

            Object jsonValue = toJsonValue(rawValue);
            try {
                if (jsonValue == null) {
                    joMap.put(key, JSONObject.NULL);
                } else {
                    joMap.put(key, jsonValue);
                }
            } catch (Throwable ignored) {
            }
        }
        return joMap;
    }

    /**
     * Reports the active connection as wifi, cellular, ethernet, bluetooth, other or none. From
     * API 23, transports are tested in that order, so a network with both Wi-Fi and cellular
     * reports "wifi". Any exception, including a null context, gives "unknown".
     */
    public final String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "none";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                if (network == null) return "none";
                NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                if (caps == null) return "none";
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return "ethernet";
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) return "bluetooth";
                return "other";
            } else {
                // API < 23 fallback
                @SuppressWarnings("deprecation")
                NetworkInfo ni = cm.getActiveNetworkInfo();
                // On older levels, a missing or disconnected active network reports "none", the
                // same as no network on newer levels.
                if (ni == null || !ni.isConnected()) return "none";
                switch (ni.getType()) {
                    case ConnectivityManager.TYPE_WIFI: return "wifi";
                    case ConnectivityManager.TYPE_MOBILE: return "cellular";
                    case ConnectivityManager.TYPE_ETHERNET: return "ethernet";
                    case ConnectivityManager.TYPE_BLUETOOTH: return "bluetooth";
                    default: return "other";
                }
            }
        } catch (Throwable t) {
            return "unknown";
        }
    }
}
