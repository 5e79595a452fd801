package com.galrotor.base.permissions;

/**
 * 批量权限请求
 */
public final class MultiPermissionsRequest {
}
