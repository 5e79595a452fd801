/*
 * Builds a request for several permissions that share one rationale. The constructor sets
 * requestCode and the setters return this for chaining. All three setters must run before request,
 * or it throws NullPointerException. request then wraps the group in one RequestPermissions and
 * passes it to PermissionsManager. The adapter overrides only the group method, so the manager's
 * per-permission and completion callbacks reach no one.
 */
package com.galrotor.base.permissions;

import android.content.Context;

import com.galrotor.base.common.util.Preconditions;

/**
 * 权限组请求封装类：一组权限共用一个提示弹窗，一次申请
 */
public final class GroupPermissionsRequest {

    public int requestCode;

    public String[] permissions;

    public String rationaleTitle;

    public String rationaleDescription;

    public GroupPermissionsRequest(int requestCode) {
        this.requestCode = requestCode;
    }

    public GroupPermissionsRequest setPermissions(String... permissions) {
        // The varargs array is stored as passed, so if the caller hands in an array and changes it
        // later, the request changes too.
        this.permissions = permissions;
        return this;
    }

    public GroupPermissionsRequest setRationaleTitle(String title) {
        this.rationaleTitle = title;
        return this;
    }

    public GroupPermissionsRequest setRationaleDescription(String description) {
        this.rationaleDescription = description;
        return this;
    }

    /**
     * The group goes to the manager as one group request, so its result comes back through the
     * group callback only.
     */
    public void request(Context context, OnGroupPermissionsRequestListener requestListener) {
        Preconditions.checkNotNull(permissions);
        Preconditions.checkNotNull(rationaleTitle);
        Preconditions.checkNotNull(rationaleDescription);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(requestListener);

        // It is wrapped in a one-element array so the group goes through the manager's batch path.
        RequestPermissions r = new RequestPermissions(requestCode, permissions, rationaleTitle, rationaleDescription);
        PermissionsManager.getInstance()
                .request(context, new RequestPermissions[] { r }, new OnSimpleMultiPermissionsRequestListener() {

                    @Override
                    public void onGroupPermissionsRequestResult(GroupPermissionsResult result) {
                        requestListener.onGroupPermissionsRequestResult(result);
                    }
                });
    }
}
