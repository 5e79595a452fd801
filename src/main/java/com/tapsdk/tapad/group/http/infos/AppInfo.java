/*
 * Gathers the package name, version name and code, and current process name once, in a lazily
 * built shared instance, and copies them into telemetry maps. The constructor queries the package
 * manager and activity manager, so AppContextHolder.context must be set before the first
 * newInstance call.
 */
package com.tapsdk.tapad.group.http.infos;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Process;

import com.tapsdk.tapad.AppContextHolder;

import java.util.Map;

/**
 * The app the mediation runs in: package, version and process.
 */
public class AppInfo {
    private static volatile AppInfo appInfo;

    private final String packageName;
    private final String appVersion;
    private final long appVersionCode;
    private final String processName;

    private AppInfo() {
        Context context = AppContextHolder.context;
        packageName = context.getPackageName();
        String version = "";
        long code = 0;
        // If the package lookup throws, the version stays empty and the code 0 instead of failing
        // construction.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            version = info.versionName == null ? "" : info.versionName;
            code = info.versionCode;
        } catch (Exception ignored) {
        }
        appVersion = version;
        appVersionCode = code;
        // Falls back to the package name when the activity manager or its process list is
        // unavailable or no entry matches this pid; otherwise the matching entry's name wins.
        String process = packageName;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo p : am.getRunningAppProcesses()) {
                if (p.pid == Process.myPid()) {
                    process = p.processName;
                }
            }
        }
        processName = process;
    }

    public static AppInfo newInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if (appInfo == null) {
            synchronized (AppInfo.class) {
                if (appInfo == null) {
                    appInfo = new AppInfo();
                }
            }
        }
        return appInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getProcessName() {
        return processName;
    }

    /**
     * Writes four keys into data, replacing any values already stored under the same keys.
     */
    public void recordTrackingInitMap(Map<String, Object> data) {
        data.put("app_package", packageName);
        data.put("app_version", appVersion);
        data.put("app_version_code", appVersionCode);
        data.put("process_name", processName);
    }
}
