/*
 * One entry of a batch's outcome. groupPermissions tells whether it came from a group request, and
 * grantResults[i] answers permissions[i] for that entry's requestCode.
 */
package com.galrotor.base.permissions;

/**
 * 批量请求中一项的结果
 */
public final class MultiPermissionsResult {

    public final boolean groupPermissions;
    public final String[] permissions;
    public final int requestCode;
    public final int[] grantResults;

    public MultiPermissionsResult(boolean groupPermissions, String[] permissions, int requestCode, int[] grantResults) {
        this.groupPermissions = groupPermissions;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.grantResults = grantResults;
    }
}
