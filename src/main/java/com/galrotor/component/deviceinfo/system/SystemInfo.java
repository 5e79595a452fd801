/*
 * Static helpers read device facts from Android settings, the window manager, /proc/meminfo and
 * the external storage file system. The Android ID and screen size are kept in static fields after
 * the first read, while memory and storage figures are recomputed on each call and come back as
 * two-element arrays with zeros on failure.
 */
package com.galrotor.component.deviceinfo.system;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.view.WindowMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 系统信息类
 */
public class SystemInfo {

    public static long cachedMemoryTotal = -1;
    public static String cachedSerial;
    public static String androidId;
    public static String cachedOaid;
    public static Boolean cachedSupported;
    public static String[] cachedCpuCores;
    public static String cachedCpuInfo;
    public static String cachedCpuAbi;
    public static String cachedBrand;
    public static String cachedModel;
    public static String cachedManufacturer;
    public static String cachedKernelVersion;
    public static Rect screenBounds;

    public static String getAndroidId(Context context) {
        if (androidId == null) {
            try {
                androidId = Settings.Secure.getString(
                        context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
                // A failed read caches the empty string so it is not retried; a null result is
                // returned as empty but left uncached, so the next call reads again.
                androidId = "";
                e.printStackTrace();
            }
        }
        return androidId == null ? "" : androidId;
    }

    /**
     * 获取屏幕的完整尺寸（含系统栏），结果会被缓存
     */
    public static Rect getScreenBounds(Context context) {
        if (screenBounds == null) {
            // The same Rect object is cached and returned to every caller, so changes a caller
            // makes to it are seen later; if the reflection path fails it stays all zero.
            screenBounds = new Rect();
            WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // From API 30 the maximum window bounds give the full display size including
                // system bars.
                WindowMetrics metrics = manager.getMaximumWindowMetrics();
                screenBounds.set(metrics.getBounds());
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Display display = manager.getDefaultDisplay();
                    Point realSize = new Point();
                    display.getRealSize(realSize);
                    screenBounds.set(0, 0, realSize.x, realSize.y);
                } else {
                    try {
                        // Below API 17 getRealSize is looked up by reflection, and any failure is
                        // only logged.
                        Method method = Display.class.getMethod("getRealSize", Point.class);
                        Point realSize = new Point();
                        Display display = manager.getDefaultDisplay();
                        method.invoke(display, realSize);
                        screenBounds.set(0, 0, realSize.x, realSize.y);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return screenBounds;
    }

    /**
     * 获取内存信息
     *
     * @return long[]{totalMemory, freeMemory}
     */
    public static long[] getMemoryInfo() {
        final int INT_MAX = 2;
        long totalMemory = 0;
        long freeMemory = 0;
        FileReader frmem;
        try {
            frmem = new FileReader("/proc/meminfo");
            BufferedReader brmem = new BufferedReader(frmem, 8192);
            String line = brmem.readLine();
            int num = 0;
            // Reading stops at the first empty line, at end of file, or once two matching lines
            // have been parsed; lines matching neither key are skipped without counting.
            while (!TextUtils.isEmpty(line) && num < INT_MAX) {
                if (line.contains("MemTotal")) {
                    // Example: "MemTotal:  3906476 kB" splits on whitespace into "MemTotal:",
                    // "3906476" and "kB", so index 1 gives 3906476.
                    String totalMem = line.split("\\s+")[1];
                    totalMemory = Long.parseLong(totalMem);
                } else if (line.contains("MemAvailable")) {
                    String freeMem = line.split("\\s+")[1];
                    freeMemory = Long.parseLong(freeMem);
                } else {
                    line = brmem.readLine();
                    continue;
                }
                line = brmem.readLine();
                num++;
            }
        } catch (IOException e) {
            // ignored
        }
        // The kB figures are multiplied by 1000, so 3906476 becomes 3906476000; a key never found
        // stays 0.
        return new long[]{totalMemory * 1000, freeMemory * 1000};
    }

    /**
     * 获取存储信息
     *
     * @return long[]{totalStorage, availableStorage}
     */
    public static long[] getStorageInfo() {

        long totalStorage = 0;
        long availableStorage = 0;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // Byte counts are block size times block count, for example 4096 × 2,000,000 =
                // 8,192,000,000.
                totalStorage = stat.getBlockSizeLong() * stat.getBlockCountLong();
                availableStorage = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            } else {
                // Each factor is widened to long before multiplying, since the int product in the
                // example above would overflow.
                totalStorage = ((long) stat.getBlockSize()) * ((long) stat.getBlockCount());
                availableStorage = ((long) stat.getBlockSize()) * ((long) stat.getAvailableBlocks());
            }
        } catch (Exception e) {
            // Any failure leaves both values at 0.
            e.printStackTrace();
        }
        return new long[]{totalStorage, availableStorage};
    }
}
