/*
 * Passes permission checks and requests straight to the support library and holds no state. Each
 * call uses the context or activity it is given, not the constructor's.
 */
package com.yqgame.v4.support;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.selvinex.sdk.base.plugin.IPermissionListener;

/**
 * 动态权限模块（SDK37Tools 按类名加载）：系统的权限检查与申请
 */
public class PermissionTools implements IPermissionListener {

    public PermissionTools(Activity activity) {
    }

    @Override
    public int checkSelfPermission(Context context, String permission) {
        // Returns PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED.
        return ContextCompat.checkSelfPermission(context, permission);
    }

    @Override
    public void startRequestPermission(Activity activity, String[] permissions, int requestCode) {
        // The outcome arrives later in the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
