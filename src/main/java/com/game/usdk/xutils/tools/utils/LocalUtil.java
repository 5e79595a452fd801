/*
 * Reads this app's own PackageInfo from PackageManager and returns its version fields as strings,
 * using "" whenever the lookup fails.
 */
package com.game.usdk.xutils.tools.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

/**
 * 本应用的版本信息
 */
public class LocalUtil {

    /**
     * @return versionCode 文本
     */
    public static String getPackageVersion(Context context) {
        PackageInfo info = packageInfo(context);
        // versionCode is an int, so a code of 42 is returned as "42".
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getPackageVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        // Both a missing package info and a null versionName give "".
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for the basic package info only.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
