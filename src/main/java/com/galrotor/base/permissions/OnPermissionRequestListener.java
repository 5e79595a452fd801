/*
 * Callback for a single permission; it receives a PermissionResult with the request code and the
 * grant value.
 */
package com.galrotor.base.permissions;

/**
 * 单个权限请求结果回调
 */
public interface OnPermissionRequestListener {

    void onPermissionRequestResult(PermissionResult result);
}
