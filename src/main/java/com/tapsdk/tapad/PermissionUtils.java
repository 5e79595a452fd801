/*
 * Reports whether a runtime permission is granted to the given context, using the support
 * library's ContextCompat check.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 权限检查工具类
 *
 * 用于检查应用是否拥有特定权限。
 */
public final class PermissionUtils {
    // 检查是否有特定权限的方法
    public static boolean hasPermission(Context context, String permission) {
        // A null context counts as not granted instead of reaching the permission check.
        if (context == null) return false;
        // 使用 ContextCompat.checkSelfPermission 方法检查权限
        int result = ContextCompat.checkSelfPermission(context, permission);

        // 如果权限允许返回 true，拒绝则返回 false
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
