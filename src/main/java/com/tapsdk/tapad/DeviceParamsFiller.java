package com.tapsdk.tapad;

import android.content.Context;
import android.os.Build;

import java.util.Map;

/**
 * Adds the device fields every telemetry event carries: os, model, brand, app and SDK version.
 */
public final class DeviceParamsFiller {
    public static void fill(Context context, Map<String, Object> params) {
        if (params == null) {
            return;
        }
        params.put("os_type", "android");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("device_model", DeviceInfoUtils.getModel());
        params.put("device_brand", DeviceInfoUtils.getManufacturer());
        params.put("sdk_version", "50102004");
        if (context != null) {
            params.put("app_package", DeviceInfoUtils.getPackageName(context));
            params.put("app_version", DeviceInfoUtils.getVersionName(context));
        }
    }
}
