/*
 * Implement all three methods, or extend OnSimpleMultiPermissionsRequestListener and override only
 * the ones needed.
 */
package com.galrotor.base.permissions;

/**
 * 批量权限请求结果回调：每个请求一次结果，最后一次完成回调
 */
public interface OnMultiPermissionsRequestListener {

    void onPermissionRequestResult(PermissionResult result);

    void onGroupPermissionsRequestResult(GroupPermissionsResult result);

    void onMultiPermissionsRequestCompleted();
}
