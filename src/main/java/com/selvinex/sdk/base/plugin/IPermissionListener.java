/*
 * Runtime permission contract: check one permission, then request several at once under a
 * requestCode.
 */
package com.selvinex.sdk.base.plugin;

import android.app.Activity;
import android.content.Context;

/**
 * 动态权限模块
 */
public interface IPermissionListener {

    /**
     * @return PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED
     */
    int checkSelfPermission(Context context, String permission);

    /**
     * The requestCode is passed back with the matching permission result, so it must be unique per
     * request.
     */
    void startRequestPermission(Activity activity, String[] permissions, int requestCode);
}
