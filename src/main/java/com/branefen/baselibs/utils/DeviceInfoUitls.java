/*
 * Collects device identifiers and display info as strings: a platform tag from
 * DeviceInfo.isHarmonyOS(), two union device IDs, and a "WIDTHxHEIGHT" screen size. The second ID
 * depends on the caller's oaid. When hashing yields nothing, it falls back to the UUID from
 * DeviceUUIDFactory.
 */
package com.branefen.baselibs.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.galrotor.component.deviceinfo.DeviceInfo;

public class DeviceInfoUitls {
    public static final String ANDROID = "android";
    public static final String HARMONY = "harmony";

    public DeviceInfoUitls() {
    }

    public static String getDevicePlate() {
        return DeviceInfo.isHarmonyOS() ? HARMONY : ANDROID;
    }

    /**
     * 获取联合设备码
     */
    public static String getUnionDeviceId(Context context) {
        return DeviceInfo.getSqDeviceCode(context);
    }

    /**
     * 获取联合设备码2
     * oaid 为空时返回空字符串；
     * 否则取 oaid + androidId 的 MD5，MD5 为空时使用内部存储的设备UUID兜底
     */
    public static String getUnionDeviceId2(Context context, String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            return "";
        }
        String androidId = DeviceInfo.getAndroidId();
        // The hashed input is the oaid, then the Android ID, then the fixed suffix "&GUEST&"; for
        // example, oaid "A" and Android ID "B" give "AB&GUEST&".
        String unEncryptStr = oaid + androidId + "&" + "GUEST" + "&";
        String unionDeviceId2 = CommonUtils.getMd5EncryptionStr(unEncryptStr);

        if (TextUtils.isEmpty(unionDeviceId2)) {
            // MD5 结果为空时使用内部存储的设备UUID兜底
            unionDeviceId2 = DeviceUUIDFactory.getInstance(context).getDeviceUUID();
        }
        // Every call with a non-empty oaid logs the raw input, the oaid, the Android ID and the
        // final value.
        String deviceLoginfo = "\n unEncryptStr:" + unEncryptStr + ",\n deviceId:" + oaid
                + ",\n androidId:" + androidId + "\n" + ("final getUnionDeviceId2:" + unionDeviceId2);
        Logger.d(deviceLoginfo);
        return unionDeviceId2;
    }

    public static String getScreenResolution(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        // From API 17, getRealMetrics reports the full display size including system bars; older
        // levels use getMetrics. If no WindowManager is returned, dm keeps its zero defaults and
        // the result is "0x0".
        if (Build.VERSION.SDK_INT >= 17) {
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getRealMetrics(dm);
            }
        } else {
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getMetrics(dm);
            }
        }
        String width = String.valueOf(dm.widthPixels);
        String height = String.valueOf(dm.heightPixels);
        return width + "x" + height;
    }


}
