/*
 * Gives one static entry point for device, system and app facts and for the OAID. init must run
 * first: it keeps the context that most getters need and, once only, creates the OAID preference
 * cache and the OaidSources whose fetcher getOAID uses. Before init, the context-based getters
 * return "", 0 or a raw number instead. Build-derived values stay in SystemInfo's cached fields
 * after the first read, while storage figures are read again on every call.
 */
package com.galrotor.component.deviceinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.galrotor.base.common.util.EncryptionUtils;
import com.galrotor.component.deviceinfo.callback.OaidCache;
import com.galrotor.component.deviceinfo.callback.OaidEvents;
import com.galrotor.component.deviceinfo.callback.OaidManager2;
import com.galrotor.component.deviceinfo.callback.OaidSources;
import com.galrotor.component.deviceinfo.system.SystemInfo;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.UUID;

/**
 * 设备信息：OAID（MSA SDK 与厂商接口，3 秒超时，本地缓存）以及设备、系统、应用信息
 */
public final class DeviceInfo {

    private static final String PREFERENCES_NAME = "sq_device_info";
    private static final String KEY_SQ_DEVICE_CODE = "sq_device_code";

    @SuppressLint("StaticFieldLeak")
    private static Context context;
    /**
     * Null until the first init; getOAID takes that as the sign that OAID support is not set up.
     */
    private static OaidSources oaidSources;

    private DeviceInfo() {
    }

    /**
     * Keeps the application context and prepares the OAID cache and fetchers; later calls only
     * replace the context.
     */
    public static synchronized void init(Context ctx) {
        // Keeping the application context stops this static field from holding an Activity alive;
        // the given context is only the fallback when there is none.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // Set up only once, so repeated init calls keep the same cache and fetchers.
        if (oaidSources == null) {
            OaidCache.preferences = context.getSharedPreferences("sq_device_info_oaid", Context.MODE_PRIVATE);
            oaidSources = new OaidSources();
        }
    }

    /**
     * Initialises both OAID providers with the MSA certificate (null or "" when there is none).
     * Also the listener for certificate changes.
     */
    public static void initOaid(String cert) {
        if (context == null) {
            return;
        }
        // The default provider is always initialised; the MSA provider only when it is present.
        OaidManager2 manager = OaidSources.sharedManager;
        manager.defaultProvider.init(context, cert);
        if (manager.msaProvider != null) {
            manager.msaProvider.init(context, cert);
        }
    }

    public static void setOnOaidEventListener(OnOaidEventListener listener) {
        OaidEvents.INSTANCE.eventListener = listener;
    }

    /**
     * Answers on the main thread: the cached or fetched OAID, or "" on failure or after 3 s.
     */
    public static void getOAID(OnOaidListener listener) {
        // Before init the listener is answered at once, on the calling thread, with "" and the
        // fetcher is not used.
        if (oaidSources == null) {
            listener.onSuccess("");
            return;
        }
        oaidSources.oaidFetcher.getOaid(listener);
    }

    public static String getAndroidId() {
        return context == null ? "" : SystemInfo.getAndroidId(context);
    }

    public static String getPackageName() {
        return context == null ? "" : context.getPackageName();
    }

    public static String getAppName() {
        if (context == null) {
            return "";
        }
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    /**
     * Only called after context has been checked; any lookup failure gives null, which the version
     * getters turn into 0 or "".
     */
    private static PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static int getAppVersionCode() {
        PackageInfo info = context == null ? null : getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName() {
        PackageInfo info = context == null ? null : getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String[] getCPUSupportedABIs() {
        if (SystemInfo.cachedCpuCores == null) {
            SystemInfo.cachedCpuCores = Build.SUPPORTED_ABIS;
        }
        return SystemInfo.cachedCpuCores;
    }

    /**
     * The "Hardware" line of /proc/cpuinfo, else Build.HARDWARE.
     */
    public static String getCpuModel() {
        if (SystemInfo.cachedCpuInfo == null) {
            String model = null;
            try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
                // A line such as "Hardware\t: X" gives "X", the trimmed text after the first
                // colon; the first matching line wins.
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.startsWith("Hardware") && line.contains(":")) {
                        model = line.substring(line.indexOf(':') + 1).trim();
                        break;
                    }
                }
            } catch (Exception ignore) {
            }
            // An empty result or a read failure falls back to Build.HARDWARE, and caching the
            // result lets later calls skip the file.
            SystemInfo.cachedCpuInfo = TextUtils.isEmpty(model) ? Build.HARDWARE : model;
        }
        return SystemInfo.cachedCpuInfo;
    }

    public static String getDeviceBrand() {
        if (SystemInfo.cachedBrand == null) {
            SystemInfo.cachedBrand = Build.BRAND;
        }
        return SystemInfo.cachedBrand;
    }

    public static String getDeviceManufacturer() {
        if (SystemInfo.cachedManufacturer == null) {
            SystemInfo.cachedManufacturer = Build.MANUFACTURER;
        }
        return SystemInfo.cachedManufacturer;
    }

    public static String getDeviceModel() {
        if (SystemInfo.cachedModel == null) {
            SystemInfo.cachedModel = Build.MODEL;
        }
        return SystemInfo.cachedModel;
    }

    /**
     * The name the user gave the device, else the model.
     */
    public static String getDeviceName() {
        String name = null;
        if (context != null) {
            // DEVICE_NAME holds the name the user set; with no context or an empty value the model
            // is used instead.
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        return TextUtils.isEmpty(name) ? getDeviceModel() : name;
    }

    public static String getFormattedTotalMemory() {
        // A negative cached value means the memory has not been read yet; element 0 of the memory
        // info is taken as the total.
        if (SystemInfo.cachedMemoryTotal < 0) {
            SystemInfo.cachedMemoryTotal = SystemInfo.getMemoryInfo()[0];
        }
        return format(SystemInfo.cachedMemoryTotal);
    }

    public static String getFormattedTotalStorageSize() {
        // Read again on each call so the available size stays current; element 0 is the total and
        // element 1 the available size.
        return format(SystemInfo.getStorageInfo()[0]);
    }

    public static String getFormattedAvailableStorageSize() {
        return format(SystemInfo.getStorageInfo()[1]);
    }

    private static String format(long bytes) {
        // Without context the raw byte count is returned, e.g. 2048 gives "2048"; otherwise
        // Formatter gives a short size with a unit.
        return context == null ? String.valueOf(bytes) : Formatter.formatFileSize(context, bytes);
    }

    public static String getNetworkOperatorName() {
        if (context == null) {
            return "";
        }
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String name = manager == null ? null : manager.getNetworkOperatorName();
        return name == null ? "" : name;
    }

    public static String getSystemCountry() {
        return Locale.getDefault().getCountry();
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * HarmonyOS reports its OS brand through com.huawei.system.BuildEx.
     */
    public static boolean isHarmonyOS() {
        try {
            // Reflection avoids a compile-time dependency; on devices without the class any
            // exception or error ends in false, and a null brand prints as "null", which also
            // gives false.
            Class<?> buildEx = Class.forName("com.huawei.system.BuildEx");
            Object brand = buildEx.getMethod("getOsBrand").invoke(null);
            return "harmony".equalsIgnoreCase(String.valueOf(brand));
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * A stable device code kept in preferences: the MD5 of the Android ID, or of a random UUID
     * when the device has no Android ID.
     */
    public static synchronized String getSqDeviceCode(Context ctx) {
        // Uses the given context, not the stored one, so it works before init; synchronized so two
        // first calls cannot store two different codes.
        SharedPreferences preferences = ctx.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String code = preferences.getString(KEY_SQ_DEVICE_CODE, null);
        // Once stored, the code is returned unchanged even if the Android ID changes later; only a
        // missing or empty entry is generated again.
        if (TextUtils.isEmpty(code)) {
            String androidId = SystemInfo.getAndroidId(ctx);
            code = EncryptionUtils.md5Encryption(TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
            // apply writes to disk in the background but updates the in-memory preferences at
            // once, so the next call reads the new code.
            preferences.edit().putString(KEY_SQ_DEVICE_CODE, code).apply();
        }
        return code;
    }
}
