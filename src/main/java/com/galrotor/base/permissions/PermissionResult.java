/*
 * Immutable answer for one permission. It is tagged with the request code it was asked under, so a
 * listener can match it to its call.
 */
package com.galrotor.base.permissions;

/**
 * 单个权限请求结果，result 为 PackageManager.PERMISSION_GRANTED(0) 或 PERMISSION_DENIED(-1)
 */
public final class PermissionResult {

    public final String permission;
    public final int requestCode;
    public final int result;

    public PermissionResult(String permission, int requestCode, int result) {
        this.permission = permission;
        this.requestCode = requestCode;
        this.result = result;
    }
}
