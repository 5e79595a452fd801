/*
 * Implemented by RequestPermissionsActivity, which hands itself to the rationale view holder.
 */
package com.galrotor.base.permissions;

/**
 * 权限提示界面的操作：发起申请或跳过（按拒绝处理）
 */
public interface RequestPermissionHandler {

    void requestPermission(RequestPermissions requestPermissions);

    void skipPermission(RequestPermissions requestPermissions);
}
