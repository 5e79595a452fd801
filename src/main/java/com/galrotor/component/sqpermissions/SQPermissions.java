/*
 * Requests camera, physical-activity and storage permissions through PermissionsManager, each with
 * a rationale title and description looked up by string-resource name. The single-permission
 * requests share requestPermission, which derives both resource names from one base name; the
 * storage group asks for read and write together.
 */
package com.galrotor.component.sqpermissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import com.galrotor.base.common.util.ResourceUtils;
import com.galrotor.base.permissions.OnGroupPermissionsRequestListener;
import com.galrotor.base.permissions.OnPermissionRequestListener;
import com.galrotor.base.permissions.PermissionsManager;

/**
 * SQ 权限申请入口：各权限带上各自的提示标题与描述（字符串资源）
 */
public final class SQPermissions {

    private SQPermissions() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return PermissionsManager.getInstance().hasPermission(context, permission);
    }

    public static void requestCameraPermission(Activity activity, int requestCode, OnPermissionRequestListener listener) {
        // The base name means the strings camera_permission_rationale_title and
        // camera_permission_rationale_description must exist in the app.
        requestPermission(activity, requestCode, Manifest.permission.CAMERA, "camera_permission_rationale", listener);
    }

    public static void requestPhysicalActivityPermission(Activity activity, int requestCode, OnPermissionRequestListener listener) {
        // Needs the strings physical_activity_permission_rationale_title and
        // physical_activity_permission_rationale_description.
        requestPermission(activity, requestCode, Manifest.permission.ACTIVITY_RECOGNITION,
                "physical_activity_permission_rationale", listener);
    }

    public static void requestStoragePermissions(Context context, int requestCode, OnGroupPermissionsRequestListener listener) {
        PermissionsManager.getInstance().createGroupPermissionsRequest(requestCode)
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .setRationaleTitle(getString(context, "storage_permissions_rationale_title"))
                .setRationaleDescription(getString(context, "storage_permissions_rationale_description"))
                .request(context, listener);
    }

    private static void requestPermission(Context context, int requestCode, String permission, String rationale,
                                          OnPermissionRequestListener listener) {
        PermissionsManager.getInstance().createPermissionRequest(requestCode)
                .setPermission(permission)
                .setRationaleTitle(getString(context, rationale + "_title"))
                .setRationaleDescription(getString(context, rationale + "_description"))
                .request(context, listener);
    }

    /**
     * Names are resolved at run time rather than through R constants, so a string missing from the
     * app shows up only when a request runs.
     */
    private static String getString(Context context, String name) {
        return context.getString(ResourceUtils.getStringId(context, name));
    }
}
