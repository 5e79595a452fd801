/*
 * Stores OAID, VAID and AAID values in a shared SharedPreferences under the keys "oaid", "vaid"
 * and "aaid", and maps the type constants from OaidSources to readable names for log lines.
 */
package com.galrotor.component.deviceinfo.callback;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * OAID 缓存
 */
public final class OaidCache {

    /**
     * 本地缓存
     */
    public static SharedPreferences preferences;

    /**
     * 保存 OAID 到本地缓存中
     */
    public static void saveOaid(int type, String oaid) {
        if (TextUtils.isEmpty(oaid)) {
            // 空值不写入本地缓存
            return;
        }
        // preferences must be assigned before the first non-empty save, because it is used here
        // without a null check.
        SharedPreferences.Editor editor = preferences.edit();
        switch (type) {
            case OaidSources.OAID:
                editor.putString("oaid", oaid);
                break;
            case OaidSources.VAID:
                editor.putString("vaid", oaid);
                break;
            case OaidSources.AAID:
                editor.putString("aaid", oaid);
                break;
            // An unknown type writes nothing, though the empty edit is still applied.
            default:
                break;
        }
        editor.apply();
    }

    public static String getTypeName(int type) {
        switch (type) {
            case OaidSources.OAID:
                return "OAID";
            case OaidSources.VAID:
                return "VAID";
            case OaidSources.AAID:
                return "AAID";
            default:
                return "UNKNOWN";
        }
    }
}
