/*
 * Supplies an OAID by reflectively calling a static getOAID(Context) on the TapDB OaidHelper class
 * when it is present, passing the result through DeviceIdValidator.sanitizeId. The first non-empty
 * result is kept in oaid. Later loads return it without reflection, and getId exposes it.
 * Callbacks run synchronously on the caller's thread.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * OAID 信息获取器：通过反射调用 TapDB 的 OaidHelper 获取 OAID，获取成功后缓存结果。
 */
public final class OaidProvider implements AdProvider {
    public volatile String oaid = "";

    @Override
    public final void load(Context context, ResultCallback callback) {
        if (!TextUtils.isEmpty(oaid)) {
            // Read into a local so the callback and the emptiness check see the same value even if
            // another thread writes the field.
            String cached = oaid;
            if (callback != null) callback.onResult(cached);
            return;
        }
        String resolved = "";
        try {
            Class<?> clazz = Class.forName("com.tds.tapdb.internal.OaidHelper");
            Method m = clazz.getDeclaredMethod("getOAID", Context.class);
            m.setAccessible(true);
            Object result = m.invoke(null, context);
            String rawOaid = result != null ? String.valueOf(result) : "";
            String sanitized = DeviceIdValidator.sanitizeId(rawOaid);
            // A non-empty raw id that sanitizes to empty leaves resolved empty. Any reflection
            // failure, such as the class being absent, also leaves it empty.
            if (TextUtils.isEmpty(rawOaid) || !TextUtils.isEmpty(sanitized)) {
                resolved = sanitized;
            }
        } catch (Exception ignored) {
            // TapDB 不可用
        }
        // Only non-empty results are cached, so a failed lookup is retried on the next load.
        if (!TextUtils.isEmpty(resolved)) {
            this.oaid = resolved;
        }
        if (callback != null) callback.onResult(resolved);
    }

    @Override
    public final String getName() {
        return "TapDB";
    }

    @Override
    public final String getId() {
        return oaid;
    }
}
