/*
 * Collects one permission and the title and description for its rationale dialog through chained
 * setters, then hands them to the shared PermissionsManager as a one-element, non-group request.
 * The manager's result for that single permission is passed straight to the caller's listener, so
 * setPermission and both rationale setters must run before request.
 */
package com.galrotor.base.permissions;

import android.content.Context;

import com.galrotor.base.common.util.Preconditions;

import java.util.Objects;

/**
 * 权限请求封装类
 */
public final class PermissionRequest {

    /**
     * Public and mutable; equals and hashCode read every field, so changing one after the object
     * is stored in a hash-based collection changes its hash.
     */
    public int requestCode;

    public String permission;

    public String rationaleTitle;

    public String rationaleDescription;

    public PermissionRequest(int requestCode) {
        this.requestCode   = requestCode;
    }

    /**
     * @param title
     *         权限请求提示弹窗的标题
     */
    public PermissionRequest setRationaleTitle(String title) {
        this.rationaleTitle = title;
        return this;
    }

    /**
     * @param description
     *         权限请求提示弹窗的描述/内容
     */
    public PermissionRequest setRationaleDescription(String description) {
        this.rationaleDescription = description;
        return this;
    }


    public PermissionRequest setPermission(String permission) {
        this.permission = permission;
        return this;
    }

    /**
     * 申请请求
     *
     * @param context
     *         Context
     * @param requestListener
     *         请求权限的结果回调监听器
     */
    public void request(Context context,OnPermissionRequestListener requestListener) {
        // All three setter values, plus the context and the listener, must be non-null before
        // anything is built.
        Preconditions.checkNotNull(permission);
        Preconditions.checkNotNull(rationaleTitle);
        Preconditions.checkNotNull(rationaleDescription);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(requestListener);

        // The constructor taking a single String marks the request as non-group, so the manager
        // reports it through onPermissionRequestResult rather than the group callback.
        RequestPermissions r = new RequestPermissions(requestCode, permission, rationaleTitle,
                rationaleDescription);
        PermissionsManager.getInstance()
                .request(context, new RequestPermissions[] { r }, new OnSimpleMultiPermissionsRequestListener() {

                    @Override
                    public void onPermissionRequestResult(PermissionResult result) {
                        requestListener.onPermissionRequestResult(result);
                    }
                });
    }

    @Override public boolean equals(Object obj) {
        if(this == obj) return true;
        if(obj == null || getClass() != obj.getClass()) return false;

        PermissionRequest that = (PermissionRequest)obj;
        if(requestCode != that.requestCode) return false;
        if(!Objects.equals(permission,that.permission)) return false;
        if(!Objects.equals(rationaleTitle,that.rationaleTitle)) return false;
        return Objects.equals(rationaleDescription,that.rationaleDescription);

    }

    @Override public int hashCode() {
        // With requestCode 1 and every string null, the result is ((1*31)*31)*31 = 29791.
        int result = requestCode;
        result = 31 * result + (permission != null?permission.hashCode():0);
        result = 31 * result + (rationaleTitle != null?rationaleTitle.hashCode():0);
        result = 31 * result + (rationaleDescription != null?rationaleDescription.hashCode():0);
        return result;
    }
}
