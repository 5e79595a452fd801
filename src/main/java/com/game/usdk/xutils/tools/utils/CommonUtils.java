/*
 * Static helpers that read facts about the device and app (signature digest, screen size, device
 * code) or act on the UI. Hashing goes through DigestUtil and toasting through ToastUtil, so
 * results match the lowercase-hex and main-thread behaviour used elsewhere.
 */
package com.game.usdk.xutils.tools.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galrotor.component.deviceinfo.DeviceInfo;

/**
 * 常用工具
 */
public class CommonUtils {

    public static void showToast(Context context, String msg) {
        ToastUtil.toast(context, msg);
    }

    /**
     * @return 小写十六进制 MD5
     */
    public static String getMd5EncryptionStr(String text) {
        return DigestUtil.md5(text);
    }

    /**
     * @return 安装包签名的 MD5，取不到时为空串
     */
    public static String getApkSignatureMD5(Context context) {
        try {
            // Only the first signature is hashed, in the character form given by toCharsString.
            // The result is 32 hex characters, or "" when the package has no signatures or the
            // lookup throws.
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            return DigestUtil.md5(signatures[0].toCharsString());
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getUnionDeviceId(Context context) {
        return DeviceInfo.getSqDeviceCode(context);
    }

    /**
     * @return 宽x高，如 1080x1920
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            // getRealMetrics measures the whole physical display. Without a window service, dm
            // keeps its zero fields and the result is "0x0".
            windowManager.getDefaultDisplay().getRealMetrics(dm);
        }
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static void openApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            showToast(context, "请先安装应用。");
            return;
        }
        // NEW_TASK is needed because the context may not be an Activity, and starting an activity
        // from a non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isValidActivity(Activity activity) {
        // Check this before showing UI on an Activity; isDestroyed needs API 17 or later.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
