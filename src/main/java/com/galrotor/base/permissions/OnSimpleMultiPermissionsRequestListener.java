/*
 * Adapter with empty bodies, so a listener overrides only the callbacks it needs, as
 * GroupPermissionsRequest does with the group result alone.
 */
package com.galrotor.base.permissions;

/**
 * 空实现，按需覆写
 */
public abstract class OnSimpleMultiPermissionsRequestListener implements OnMultiPermissionsRequestListener {

    @Override
    public void onPermissionRequestResult(PermissionResult result) {
    }

    @Override
    public void onGroupPermissionsRequestResult(GroupPermissionsResult result) {
    }

    @Override
    public void onMultiPermissionsRequestCompleted() {
    }
}
