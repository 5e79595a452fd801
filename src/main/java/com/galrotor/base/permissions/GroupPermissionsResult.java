/*
 * Result of one group request for requestCode: results[i] answers permissions[i]. Both arrays are
 * stored as given.
 */
package com.galrotor.base.permissions;

/**
 * 权限组请求结果，results 与 permissions 一一对应
 */
public final class GroupPermissionsResult {

    public final String[] permissions;
    public final int requestCode;
    public final int[] results;

    public GroupPermissionsResult(String[] permissions, int requestCode, int[] grantResults) {
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.results = grantResults;
    }
}
