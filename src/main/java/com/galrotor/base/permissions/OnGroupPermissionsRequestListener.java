/*
 * Takes the result that GroupPermissionsRequest forwards from the manager.
 */
package com.galrotor.base.permissions;

/**
 * 权限组请求结果回调
 */
public interface OnGroupPermissionsRequestListener {

    void onGroupPermissionsRequestResult(GroupPermissionsResult result);
}
