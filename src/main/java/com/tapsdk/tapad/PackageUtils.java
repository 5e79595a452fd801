/*
 * Static helpers that check package names against the InstalledAppsCollector singleton and the
 * PackageManager. Null or blank input returns false or null before any lookup. A successful
 * PackageManager lookup also adds the package to the collector, which isAllowlisted later reads.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.Intent;

public final class PackageUtils {

    public static boolean isAllowlisted(String packageName) {
        if (packageName == null || packageName.trim().isEmpty()) {
            return false;
        }
        InstalledAppsCollector collector = InstalledAppsCollector.InstanceHolder.instance;
        // If nothing is cached yet, the shared empty list is used, so the answer is false rather
        // than a NullPointerException.
        return (collector.cachedPackages != null ? collector.cachedPackages : InstalledAppsCollector.EMPTY_LIST).contains(packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (context == null || packageName == null || packageName.trim().isEmpty()) {
            return false;
        }
        // getPackageInfo throws NameNotFoundException when the package is absent; the catch turns
        // that, and any other error, into false.
        try {
            if (context.getPackageManager().getPackageInfo(packageName, 0) != null) {
                InstalledAppsCollector.InstanceHolder.instance.addPackage(packageName);
                return true;
            }
        } catch (Throwable unused) {
        }
        return false;
    }

    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || packageName == null || packageName.trim().isEmpty()) {
            return null;
        }
        try {
            Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Only packages that have a launch intent are recorded; a null intent is returned
            // unchanged.
            if (launchIntentForPackage != null) {
                InstalledAppsCollector.InstanceHolder.instance.addPackage(packageName);
            }
            return launchIntentForPackage;
        } catch (Throwable unused) {
            return null;
        }
    }
}
