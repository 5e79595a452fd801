/*
 * Reads the package name out of an APK archive through the package manager, without installing it.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Reads facts of an APK file.
 */
public final class ApkUtils {

    /** The package the APK installs, or null when it can't be read. */
    public static String readPackageName(Context context, File apk) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        // getPackageArchiveInfo gives null for a file it cannot parse, and that null is passed on
        // to the caller.
        return info != null ? info.packageName : null;
    }
}
