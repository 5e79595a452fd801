/*
 * Static helpers that gather device and app details: the Android id, IMEI, manufacturer and model,
 * package, process and version names, disk and memory sizes, network availability, a tablet check,
 * and a one-shot location listener. Several results are cached in static fields after the first
 * lookup. The synchronized getters lock on the class, while getTotalMemory and isTablet read
 * volatile caches without locking, so two first calls at once may both compute. The location
 * listener reports to the callback held in static fields and then unregisters itself.
 */
package com.tapsdk.tapad;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfoUtils {
    public static final Pattern MEMINFO_NUMBER_PATTERN = Pattern.compile("(\\d+)");

    public static String getAndroidId(Context context, TapAdConfig config) {
        // Returns an empty string when there is no config or controller, or when the controller
        // forbids the Android id.
        if (config == null || config.mCustomController == null) return "";
        if (config.mCustomController.isCanUseAndroidId()) {
            // Creates the shared DeviceIdProvider lazily, with a second null check inside the
            // class lock so concurrent callers create only one.
            if (DeviceIdProvider.instance == null) {
                synchronized (DeviceIdProvider.class) {
                    if (DeviceIdProvider.instance == null) {
                        DeviceIdProvider.instance = new DeviceIdProvider();
                    }
                }
            }
            String androidId = DeviceIdProvider.instance.getDeviceId(context);
            return androidId == null ? "" : androidId;
        } else {
            return "";
        }
    }

    /**
     * Once resolved, the result is reused even when it is empty, so a permission granted later is
     * not picked up.
     */
    public static boolean imeiResolved = false;
    public static String imei = "";

    public static synchronized String getImei(Context context) {
        if (imeiResolved) return imei;

        String result = "";
        try {
            // A missing context or a denied permission caches an empty IMEI for good.
            if (context == null
                    || !PhoneStatePermission.isGranted(context)) {
                result = "";
                imei = result;
                imeiResolved = true;
                return result;
            }

            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Above Android P, the IMEI is read only with carrier privileges; otherwise it
                // stays empty.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    if (tm.hasCarrierPrivileges()) {
                        result = tm.getImei();
                    }
                } else {
                    // O through P use getImei, and older releases use getDeviceId.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        result = tm.getImei();
                    } else {
                        result = tm.getDeviceId();
                    }
                }
            }
        } catch (Exception e) {
            // After an exception, the value obtained so far (usually empty) is still cached below.
            e.getMessage();
        }
        imei = result;
        imeiResolved = true;
        return result;
    }

    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer == null || manufacturer.length() == 0) {
            return "";
        }
        // Truncated to at most 40 characters; getModel does the same.
        if (manufacturer.length() > 40) manufacturer = manufacturer.substring(0, 40);
        return manufacturer;
    }

    public static String getModel() {
        String model = Build.MODEL;
        if (model == null || model.length() == 0) {
            return "";
        }
        if (model.length() > 40) model = model.substring(0, 40);
        return model;
    }

    public static volatile String packageNameCache;

    /**
     * Returns null on failure and leaves the cache null, so the next call tries again.
     */
    public static synchronized String getPackageName(Context context) {
        if (packageNameCache != null) {
            return packageNameCache;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            packageNameCache = packageInfo.packageName;
            return packageNameCache;
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    public static String getBluetoothName() {
        try {
            // Any exception, such as a null adapter on a device without Bluetooth, yields an empty
            // string.
            BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
            return defaultAdapter.getName();

        } catch (Exception e) {
            return "";
        }

    }

    public static String getProcessName(Context context) {
        if (context == null) return "";
        try {
            // From P on, the process name comes directly from Application. Earlier releases match
            // this pid against the running processes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName();
            }

            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
                if (runningApps != null) {
                    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                        if (procInfo.pid == pid) {
                            return procInfo.processName;
                        }
                    }
                }
            }
        } catch (Throwable th) {
        }
        // 兜底
        try {
            // Reached when no running process matched the pid or the lookup threw.
            return context.getApplicationInfo().processName;
        } catch (Throwable t) {
            return "";
        }
    }

    public static volatile String versionNameCache;

    /**
     * Like getPackageName, but a null versionName also leaves the cache empty and causes a fresh
     * query next time.
     */
    public static synchronized String getVersionName(Context context) {
        if (versionNameCache != null) {
            return versionNameCache;
        }
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionNameCache = packageInfo.versionName;
            return versionNameCache;
        } catch (Exception e) {
            e.getMessage();
        }
        return null;
    }

    /**
     * Returns {available bytes, total bytes} for the data partition. availableBlocks holds the
     * total block count. With 4096-byte blocks and 1000 free blocks, the first value is 4096000.
     */
    public static long[] getDiskSpace() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getBlockCountLong();
        return new long[]{blockSize * stat.getAvailableBlocksLong(),
                blockSize * availableBlocks};
    }

    public static volatile Long totalMemoryCache;

    /**
     * Reads only the first line of /proc/meminfo and takes its first run of digits. That is the
     * MemTotal figure in kB.
     */
    public static long getTotalMemory() {
        if (totalMemoryCache != null) {
            return totalMemoryCache;
        }
        long totalMemory = 0;
        RandomAccessFile reader = null;
        try {
            reader = new RandomAccessFile("/proc/meminfo", "r");
            String line = reader.readLine();
            if (line != null) {
                Matcher matcher = MEMINFO_NUMBER_PATTERN.matcher(line);
                if (matcher.find()) {
                    try {
                        totalMemory = Long.parseLong(matcher.group(1));
                    } catch (Throwable ignored) {
                    }
                }
            }
        } catch (IOException e) {
            e.getMessage();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignore) {
                }
            }
        }
        // A failed read caches 0, so it is never retried.
        totalMemoryCache = totalMemory;
        return totalMemory;
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        boolean isConnected = false;
        // On M and later, the active network needs the internet capability plus a Wi-Fi, cellular,
        // Ethernet or Bluetooth transport. If this check throws, control falls through to the
        // older NetworkInfo check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Network currentNetwork = cm.getActiveNetwork();
                if (currentNetwork == null) return false;
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(currentNetwork);
                if (networkCapabilities == null) return false;
                if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
                    isConnected = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                            || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH);
                }
                return isConnected;
            } catch (Throwable t) {
            }
        }
        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            isConnected = true;
        }
        return isConnected;
    }

    public static volatile Boolean isTabletCache;

    public static boolean isTablet(Context context) {
        if (isTabletCache != null) {
            return isTabletCache;
        }
        int screenLayout = context.getResources().getConfiguration().screenLayout;
        // A screen-size bucket of large or above counts as a tablet without measuring.
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
            isTabletCache = true;
            return isTabletCache;
        }
        try {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Computes the diagonal in inches. For example, 1080x1920 pixels at 420 dpi gives
            // sqrt(2.57² + 4.57²) ≈ 5.25, which is below 7, so not a tablet.
            double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
            double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
            double screenInches = Math.sqrt(x + y);
            isTabletCache = screenInches >= 7.0;
        } catch (Throwable t) {
            isTabletCache = false;
        }
        return isTabletCache;
    }

    public static LocationManager locationManager;
    /**
     * Held weakly so the listener does not keep the callback alive. It is cleared after the first
     * fix or a provider being disabled.
     */
    public static WeakReference<LocationResultCallback<Location>> locationCallback;

    public static final LocationUpdateListener locationListener = new LocationUpdateListener();

    private static final class LocationUpdateListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            // Delivers the first fix, then removes the updates and drops the callback, so later
            // events reach no one.
            if (locationCallback != null && locationCallback.get() != null) {
                locationCallback.get().onSuccess(location);
            }
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationCallback = null;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            if (locationCallback != null && locationCallback.get() != null) {
                // Fails with a message made of the provider name followed by " disable".
                locationCallback.get().onFail(new RuntimeException(NameUtils.concat(provider, " disable")));
            }
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            locationCallback = null;
        }
    }
}
